/*
 * Shows the current client's draft order as a cart screen with loading, content, error and empty
 * states. When the view is created, one Rx chain runs in order: it loads the draft, stamps each
 * item with its menu category name and currency, caches the tenant, then checks whether the
 * order's store can be fetched. The result drives renderOrder, which shows either the item list or
 * the empty state. Buttons and adapter callbacks go to the presenter of a parent fragment that
 * implements CartHost. The order field is shared by rendering, checkout, clearing and onPause.
 */
package com.mirotra.customer.core.store.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.mirotra.customer.core.auth.AuthState
import com.mirotra.customer.core.base.fragments.BaseFragment
import com.mirotra.customer.core.common.application.Application
import com.mirotra.customer.core.common.helpers.ErrorLogger
import com.mirotra.customer.core.common.helpers.LoadingStateController
import com.mirotra.customer.core.common.helpers.AnimationHelper
import com.mirotra.customer.core.common.helpers.FeatureFlags
import com.mirotra.customer.core.common.helpers.Navigator
import com.mirotra.customer.core.common.utils.CollectionUtils
import com.mirotra.customer.core.order.mappers.OrderMapper
import com.mirotra.customer.core.order.model.OrderModel
import com.mirotra.customer.core.order.network.dtos.OrderDto
import com.mirotra.customer.core.order.network.dtos.OrderItem
import com.mirotra.customer.core.order.presenters.OrderPresenter
import com.mirotra.customer.core.store.adapters.CartAdapter
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto
import com.mirotra.customer.core.store.network.dtos.TenantFullDto
import analytics.Analytics
import host.CartHost
import javax.inject.Inject
import kh.MenuRepository
import ru.FoodSoul.OktyabrskiyPapaBurgers.R
import ru.FoodSoul.OktyabrskiyPapaBurgers.databinding.StoreFShoppingCartBinding
import rx.Single

/**
 * orderModel is dereferenced with !! in onViewCreated, onPause and the click handlers, so the
 * injection in onCreate must have run first.
 */
class ShoppingCartFragment : BaseFragment() {

    companion object {
        private const val TAG = "ShoppingCartFragment"

        @JvmStatic
        fun newInstance(): ShoppingCartFragment {
            // The layout id is passed in the arguments bundle under layoutIdArg. The view itself
            // is inflated through view binding in onCreateView.
            val fragment = ShoppingCartFragment().apply {
                arguments = Bundle().apply {
                    putInt(
                        "layoutIdArg",
                        R.layout.store_f_shopping_cart
                    )
                }
            }
            return fragment
        }
    }

    override fun getScreenName(): String {
        return TAG
    }

    /**
     * A missing parent fragment gives null, so callers skip the presenter call. A parent that is
     * not a CartHost makes the cast throw ClassCastException. The cast is done twice on each call.
     */
    private fun getCartPresenter(): OrderPresenter? {
        return if ((parentFragment as CartHost?) != null) {
            (parentFragment as CartHost?)!!.getPresenter()
        } else null
    }

    /**
     * Set in onCreateView and nulled in onDestroyView, so the binding?. calls do nothing outside
     * that span.
     */
    private var binding: StoreFShoppingCartBinding? = null

    /**
     * Null until the load chain emits. It is reset to null when the cart is cleared.
     */
    private var order: OrderDto? = null
    private var stateLayout: LoadingStateController? = null

    /**
     * Filled as a side effect of the load chain and handed to the presenter when an item is
     * edited. It is null until then.
     */
    private var tenant: TenantFullDto? = null

    @Inject
    @JvmField
    var orderModel: OrderModel? = null

    override fun bindViews(view: View) {
        // The proceed button is reached through binding, so it is wired only if binding is already
        // set when this runs. The empty-state views are looked up by id inside the given view.
        binding?.proceedButton?.setOnClickListener(this::onProceedClick)
        view.findViewById<Button>(R.id.empty_button)
            ?.setOnClickListener(this::onEmptyButtonClick)
        view.findViewById<TextView>(R.id.empty_label)?.setText(R.string.cart_empty)
        view.findViewById<ImageView>(R.id.empty_icon)
            ?.setImageResource(R.drawable.ic_shopping_cart_empty)
        view.findViewById<Button>(R.id.empty_button)?.setText(R.string.start_shopping)
        view.findViewById<View>(R.id.menuButton)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This fills orderModel.
        Application.getInstance().getAppComponent().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = StoreFShoppingCartBinding.inflate(inflater, container, false)
        return binding!!.getRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here avoids holding the destroyed view hierarchy.
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The save call comes before the unavailable items are cleared from the in-memory order.
        // Clearing first would hand the save a list already emptied of those items.
        if (order != null) {
            //Saving the current draft order status
            orderModel!!.saveDraft(order)
            ErrorLogger.log(TAG, "Save the current draft order status")

            //If it contains unavailable order items - cleaning them up now
            if (order!!.unavailableOrderItems != null) {
                order!!.unavailableOrderItems.clear()
                ErrorLogger.log(TAG, "Clear unavailable order items")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        Analytics.trackScreen("mirotra.customer.cart.list.common")

        // This must be built before anything calls showEmpty or showContent, since those calls use
        // !!.
        stateLayout = LoadingStateController.StateViewControllerBuilder()
            .loadingView(view.findViewById(R.id.loading_ui))
            .contentView(view.findViewById(R.id.content_ui))
            .errorView(view.findViewById(R.id.error_ui))
            .emptyView(view.findViewById(R.id.empty_ui))
            .inAnimation(R.anim.new_fade_in)
            .outAnimation(R.anim.new_fade_out).build()

        requireActivity().setTitle(R.string.shopping_cart)

        // Both values are null when there is no parent fragment.
        val clientId = getCartPresenter()?.getClientId()
        val storeUrl = getCartPresenter()?.getStoreId()

        // The dto!! assertions mean a null draft or a null category list throws inside the chain.
        // That error reaches onLoadError, which shows the empty state instead of the cart.
        addSubscription(orderModel!!.getDraft(clientId)
            .flatMap { dto: OrderDto? -> this.loadOrderWithMenu(storeUrl, dto!!) }
            .flatMap { dto: OrderDto? -> this.loadTenantThenOrder(dto!!) }
            .flatMap { dto: OrderDto? ->
                order = dto
                order?.let { Analytics.trackCartOpened(it) }
                if (dto != null) {
                    // Existence is checked with the order's store id, or with the host's store
                    // URL when no order came through.
                    checkOrderExists(order!!.getStoreId())
                } else {
                    checkOrderExists(storeUrl)
                }
            }
            .subscribe({ orderExists -> renderOrder(order, orderExists) }, { this.onLoadError(it!!) }))

        // Only the label depends on login state. The click handler calls submitOrder either way.
        binding?.proceedButton?.setText(if (AuthState.isLoggedIn()) R.string.proceed else R.string.sign_in_button)

        // When the chain keeps its menu on the web, the menu button replaces the cancel button.
        if (getCartPresenter()?.usesWebMenu() == true) {
            view.findViewById<View>(R.id.cancelButton)!!.visibility = View.GONE
            view.findViewById<View>(R.id.menuButton)!!.visibility = View.VISIBLE
            binding?.menuButton?.setOnClickListener(this::onMenuClick)
        } else {
            view.findViewById<View>(R.id.menuButton)!!.visibility = View.GONE
            binding?.cancelButton?.setOnClickListener(this::onCancelClick)
        }
    }

    /**
     * A store that is emitted as null gives false, which is passed to CartAdapter. An error from
     * getStore fails the whole load chain.
     */
    private fun checkOrderExists(orderStoreUrl: String?): Single<Boolean> {
        return Application.getInstance()
            .getStoreRepository()
            .getStore(orderStoreUrl)
            .map { it != null }
    }

    /**
     * This only switches to the empty state; nothing is fetched again.
     */
    private fun resetView() {
        stateLayout!!.showEmpty()
    }

    private fun clearDraftOrder() {
        // The draft is cleared by the host's client id, which is null when there is no parent
        // fragment.
        orderModel!!.clearDraft(getCartPresenter()?.getClientId())
        order = null
        Analytics.trackCartCleared()
        stateLayout!!.showEmpty()
    }

    private fun submitOrder() {
        // The current order is saved before the presenter's proceed runs.
        orderModel!!.saveDraft(order)
        getCartPresenter()?.proceed()
    }

    private fun browseMenu() {
        getCartPresenter()?.browseMenu()
    }

    private fun openOrderUrl() {
        // When the tenant has a web menu, its URL is used; otherwise it falls back to the host's store
        // URL, which must then be non-null.
        val url = if (Application.getInstance().getTenantRepository().hasWebMenu()) {
            Application.getInstance().getTenantRepository().getWebMenuUrl()
        } else {
            getCartPresenter()?.getStoreId()!!
        }

        // If the tenant reports a web menu but its URL is null, the !! throws here.
        Navigator.openUrl(requireActivity(), url!!)
    }

    private fun onProceedClick(view: View) {
        submitOrder()
        if (FeatureFlags.isAnalyticsEnabled()) {
            // With no loaded order, checkout is tracked with an empty id.
            val orderId = order?.orderId ?: ""
            Analytics.trackCheckout(orderId)
        }
    }

    private fun onEmptyButtonClick(view: View) {
        browseMenu()
    }

    private fun onCancelClick(view: View) {
        clearDraftOrder()
    }

    private fun loadOrderWithMenu(storeUrl: String?, order: OrderDto): Single<OrderDto> {
        // Categories are fetched by the host's store URL, not by the store of the order.
        return MenuRepository.getInstance()
            .getCategories(storeUrl)
            .flatMap { categories: List<MenuCategoryDto>? -> attachMenuItems(order, categories!!) }
    }

    private fun attachMenuItems(
        order: OrderDto,
        categories: List<MenuCategoryDto>
    ): Single<OrderDto> {
        // Items are changed in place, and the same order instance is returned. A null or empty
        // item list passes through untouched.
        if (!CollectionUtils.isEmpty(order.orderItems)) {
            for (orderItem in order.orderItems!!) {
                for (menuCategory in categories) {
                    for (menuItem in menuCategory.menuItems) {
                        if (menuItem.menuItemId == orderItem.menuItemId) {
                            orderItem.categoryName = menuCategory.name
                            orderItem.currency = order.store.tenant.currency
                            // The break only leaves the menu-item loop, so later categories are
                            // still searched. If item 7 appears in both Burgers and Combos,
                            // categoryName ends up as Combos. The currency comes from the order's
                            // own store tenant.
                            break
                        }
                    }
                }
            }
        }
        return Single.just(order)
    }

    private fun loadTenantThenOrder(order: OrderDto): Single<OrderDto> {
        // The order passes through unchanged; fetching the tenant only refreshes the tenant field.
        return Application
            .getInstance()
            .getTenantRepository()
            .getTenant()
            .flatMap { tenant: TenantFullDto? -> storeTenant(order, tenant) }
    }

    private fun storeTenant(order: OrderDto, tenant: TenantFullDto?): Single<OrderDto> {
        this.tenant = tenant
        return Single.just(order)
    }

    private fun onLoadError(e: Throwable) {
        // The message may be null for exceptions without one.
        ErrorLogger.logError(TAG, e.message)
        stateLayout!!.showEmpty()
        // Hiding the bottom panel keeps proceed and cancel out of the empty state.
        binding?.bottomPanel?.visibility = View.GONE
    }

    private fun onMenuClick(view: View) {
        openOrderUrl()
    }

    private fun renderOrder(order: OrderDto?, orderExists: Boolean) {
        // && binds tighter than ||, so the empty state shows only for a null order or when both
        // counts are 0. With getItemCount() = 0 and getUnavailableItemCount() = 2 the list is shown but Proceed is disabled.
        if (order == null || order.getItemCount() == 0 && order.getUnavailableItemCount() == 0) {
            stateLayout!!.showEmpty()
            binding?.bottomPanel!!.visibility = View.GONE
        } else {
            //init Proceed button
            binding?.proceedButton?.isEnabled = order.getItemCount() > 0

            // Rows are built from orderModel's items for this order id, not from the order's own
            // item list.
            val orderItems = orderModel?.getOrderItems(order.orderId)

            //init Recycler View
            binding?.cartList?.layoutManager = LinearLayoutManager(context)
            // orderExists lets the adapter tell whether the order's store was found.
            val cartAdapter = CartAdapter(context, OrderMapper.toCartRows(orderItems), orderExists)
            // Reload only calls resetView, which shows the empty state.
            cartAdapter.setOnReloadListener { this.reloadCart() }
            cartAdapter.setOnEditListener { item: OrderItem -> this.onEditItem(item) }
            cartAdapter.setOnRemoveListener { item: OrderItem -> this.onRemoveItem(item) }
            binding?.cartList?.adapter = cartAdapter

            stateLayout!!.showContent()

            // The bottom panel slides in from the bottom only on the content path.
            binding?.bottomPanel?.let { AnimationHelper.slideIn(it, null, R.anim.slide_from_bottom) }
        }
    }

    private fun reloadCart() {
        resetView()
    }

    private fun onEditItem(item: OrderItem) {
        // tenant may still be null if editing happens before the chain reached the tenant step.
        getCartPresenter()?.editItem(item, tenant)
    }

    private fun onRemoveItem(item: OrderItem) {
        // Removal is left entirely to the presenter; the list here is not rebuilt.
        getCartPresenter()?.removeItem(item)
    }

}
