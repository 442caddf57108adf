/*
 * A screen fragment that shows either a current order or a past order, depending on which type the
 * parent CartHost's OrderPresenter emits. In onViewCreated it sets the title and the total view,
 * builds the LoadingStateController and calls loadOrder. loadOrder subscribes to the presenter's
 * order stream, and each value is bound by showOrder or by bindHistoryOrder, which also set up the
 * pay, cancel, repeat and review buttons. The presenter then drives the screen through public
 * callbacks such as showOrderTotal, setRefreshing, setEditable and showProceedButton. The
 * loadingOrder flag makes history updates and the proceed button do nothing until the stream first
 * answers. bindViews and onViewCreated must run first, because they set every view field and
 * stateController.
 */
package com.mirotra.customer.core.order.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.ViewClickHelper;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;
import com.mirotra.customer.core.order.adapters.HistoryOrderAdapter;
import com.mirotra.customer.core.order.adapters.OrderItemsAdapter;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.store.network.dtos.TermsAgreementType;

import java.math.BigDecimal;

import analytics.Analytics;
import host.CartHost;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows the contents of a current order or of an order from the history.
 */
public final class OrderFragment extends BaseFragment implements VerifyContactFragment.OnContactVerifiedListener {
    /**
     * Screen name returned by getScreenName.
     */
    public static final String TAG = "OrderFragment";

    private LoadingStateController stateController;
    private OrderItemsAdapter itemsAdapter;
    private HistoryOrderAdapter historyAdapter;
    private TextView emptyView;
    private TextView errorView;
    private RecyclerView itemsList;
    private TextView totalPriceView;
    private Button payButton;
    private Button repeatOrderButton;
    private Button cancelButton;
    /**
     * Set by loadOrder and cleared on the stream's first value or error; while it is true,
     * onHistoryOrderUpdated and showProceedButton return without acting.
     */
    private boolean loadingOrder = false;
    private Button proceedToHistoryButton;
    private View buttonLayout;
    /**
     * Main-looper handler used only by setButtonLayoutVisible; clearing its messages cancels a
     * delayed show that has not run yet.
     */
    private final Handler buttonLayoutHandler = new Handler(Looper.getMainLooper());


    /**
     * Before bindHistoryOrder has created historyAdapter, the update is dropped rather than
     * queued.
     */
    public final void onHistoryOrderUpdated(HistoryOrderVo orderVo) {
        if (loadingOrder) {
            // ignore updates while the order is still loading
            return;
        }
        if (historyAdapter != null) {
            historyAdapter.setOrder(orderVo);
        }
    }


    /**
     * Returns null unless the parent fragment is a CartHost; every caller except
     * onContactVerified uses the result without a check, so they expect a CartHost parent.
     */
    private OrderPresenter getPresenter() {
        final OrderPresenter orderPresenter;
        if (getParentFragment() instanceof CartHost) {
            final CartHost cartHost = (CartHost) getParentFragment();
            orderPresenter = cartHost.getOrderPresenter();
        } else {
            orderPresenter = null;
        }
        return orderPresenter;
    }


    private void reload() {
        getPresenter().reloadOrder();
    }

    /**
     * An empty or null item list is reported to the presenter, but binding still continues. The
     * adapter is built only once the tenant arrives, because OrderItemsAdapter needs its terms
     * agreement type (null when there is no tenant). The loading state therefore stays visible
     * until the tenant emits.
     */
    private void showOrder(OrderVo orderVo) {

        if (orderVo.orderItems == null || orderVo.orderItems.isEmpty()) {
            getPresenter().onOrderEmpty();
        }

        itemsList.setHasFixedSize(true);

        final SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // Change animations are turned off so that in-place item updates do not cross-fade;
        // bindHistoryOrder keeps the default animator.
        itemAnimator.setSupportsChangeAnimations(false);
        itemsList.setItemAnimator(itemAnimator);


        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        itemsList.setLayoutManager(llm);


        // Each call adds a new subscription and replaces itemsAdapter, so a reload rebuilds the
        // adapter rather than updating it.
        addSubscription(Application.getInstance()
                .getTenantRepository().getTenant()
                .subscribe(tenant -> {
                    final TermsAgreementType type = tenant != null ? tenant.getTermsAgreementType() : null;
                    itemsAdapter = new OrderItemsAdapter(orderVo, requireActivity(), getPresenter(), type);
                    itemsList.setAdapter(itemsAdapter);
                    refreshPayButton(orderVo);
                    payButton.setOnClickListener(this::onPayClicked);
                    cancelButton.setVisibility(View.GONE);
                    repeatOrderButton.setVisibility(View.GONE);
                    if (totalPriceView != null) {
                        // A null amount is formatted as zero.
                        totalPriceView.setText(getResources().getString(R.string.total, DateFormatter.formatPrice(orderVo.amount == null ? BigDecimal.ZERO : orderVo.amount, orderVo.store)));
                    }

                    stateController.showContent();

                }));

    }

    /**
     * Both the enabled state and the label come from OrderVo.getPayButtonState, so the button
     * always reflects the order passed in.
     */
    private void refreshPayButton(OrderVo orderVo) {
        final OrderVo.PayButtonState payButtonState = orderVo.getPayButtonState();
        payButton.setEnabled(payButtonState.isEnabled);
        payButton.setText(payButtonState.getButtonLabel(getContext(), orderVo));
    }

    /**
     * Binds a past order. The pay button takes the first case that matches: pay, when online
     * payment is available, the order is payable and no payment is in progress; otherwise leave a
     * review; otherwise the button is hidden.
     */
    private void bindHistoryOrder(HistoryOrderVo orderVo) {
        itemsList.setHasFixedSize(true);

        final DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemsList.setItemAnimator(itemAnimator);


        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        itemsList.setLayoutManager(llm);


        historyAdapter = new HistoryOrderAdapter(orderVo, getContext(), getPresenter());
        itemsList.setAdapter(historyAdapter);


        // Bind bottom buttons
        if ((orderVo.store.isOnlinePaymentAvailable() && orderVo.isPayable())
                && !getPresenter().isPaymentInProgress()) {
            payButton.setText(R.string.pay);
            payButton.setOnClickListener(this::onPayClicked);
        } else if (orderVo.isReviewAvailable()) {
            payButton.setText(R.string.leave_order_review);
            payButton.setOnClickListener(this::onReviewClick);
        } else {
            payButton.setVisibility(View.GONE);
        }

        // Only a NEW, UNPAID order can be cancelled, and in that case the repeat button is hidden.
        if (orderVo.orderStatus == OrderDto.OrderStatuses.NEW
                && orderVo.paymentStatus == OrderDto.PaymentStatus.UNPAID) {
            repeatOrderButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this::onCancelClick);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // CLOSED and VOID orders can be repeated; for any other status this block leaves the
        // repeat button's visibility unchanged.
        if (orderVo.orderStatus == OrderDto.OrderStatuses.CLOSED || orderVo.orderStatus == OrderDto.OrderStatuses.VOID) {
            repeatOrderButton.setText(R.string.repeat_order);
            repeatOrderButton.setOnClickListener(view -> onRepeatClick(orderVo, view));
            repeatOrderButton.setVisibility(View.VISIBLE);
        }
        addPaidBadge(orderVo);
        stateController.showContent();
    }

    private void onReviewClick(View view) {
        getPresenter().leaveReview(true);
    }


    /**
     * onActivityResult looks the dialog up again under the same tag.
     */
    public void showVerifyContact() {
        VerifyContactFragment verifyFragment = VerifyContactFragment.newInstance(false, true);
        verifyFragment.show(getChildFragmentManager(), "VerifyContactFragment");
        registerDialog(verifyFragment);
    }

    @Override
    public void onContactVerified(VerifyContactFragment fragment, boolean verified) {
        OrderPresenter presenter = getPresenter();
        if (presenter == null) {
            return;
        }

        // A verified contact starts payment; otherwise the presenter is told that verification
        // failed.
        if (verified) {
            presenter.startPayment();
        } else {
            presenter.onContactNotVerified();
        }
    }

    private void onCancelClick(View view) {
        confirmCancelOrder();
    }

    private void confirmCancelOrder() {
        // The confirmation shows an empty message, and its listener calls cancelOrder on the
        // presenter.
        DialogHelper.showConfirmation(getContext(), getString(R.string.cancel_order), "", (dialog, which) -> {
            getPresenter().cancelOrder();
        });
    }

    private void onRepeatClick(HistoryOrderVo orderVo, View view) {
        repeatOrder(orderVo);
    }

    private void repeatOrder(HistoryOrderVo orderVo) {
        getPresenter().repeatOrder(orderVo);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * Unlike onHistoryOrderUpdated, this has no null or loading check, so bindHistoryOrder must
     * already have run.
     */
    public final void updateHistoryOrder(HistoryOrderVo order) {
        historyAdapter.setOrder(order);
    }

    private void onPayClicked(View view) {
        ViewClickHelper.debounceClick(view, this::onPayClicked);
        // The debounce helper receives this same handler before payment starts.
        getPresenter().startPayment();
    }

    private void onProceedClicked(View view) {
        getPresenter().openOrderHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the toolbar, title, paid badge and total view
        // reference are refreshed.
        if (!hidden) {
            updateTitleAndTotal(getView());
        }
    }

    @Override
    protected void bindViews(@NonNull View view) {
        // Retry goes through the presenter's reloadOrder rather than calling loadOrder directly.
        setClickListener(R.id.try_again_button, this::onRetryClicked);
        itemsList = findView(R.id.orderItemsList);
        payButton = findView(R.id.payButton);
        repeatOrderButton = findView(R.id.repeat_order_button);
        cancelButton = findView(R.id.cancelButton);
        emptyView = findView(R.id.empty_ui);
        errorView = findView(R.id.error_label);
        proceedToHistoryButton = findView(R.id.order_proceedToHistory);
        buttonLayout = findView(R.id.buttonLayout);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Analytics.logEvent("mirotra.customer.order.details");


        // This runs before loadOrder so that totalPriceView is already set when showOrder writes
        // the total.
        updateTitleAndTotal(view);

        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.content_ui))
                .errorView(view.findViewById(R.id.error_ui))
                .emptyView(view.findViewById(R.id.empty_ui))
                .additionalView(view.findViewById(R.id.order_detailsCheckout))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();
        // loadOrder calls stateController.showLoading, so it must come after the controller is
        // built.
        loadOrder();

    }

    /**
     * Does nothing while totalPriceView is null. That is the case in the history view, where the
     * view is never looked up.
     */
    public void setTotalVisible(boolean visible) {
        if (visible) {
            if (totalPriceView != null) {
                totalPriceView.setVisibility(View.VISIBLE);
            }

        } else {

            if (totalPriceView != null) {
                totalPriceView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Showing is delayed 300 ms on the main looper, but hiding is immediate and drops a show still
     * waiting.
     */
    public void setButtonLayoutVisible(boolean visible) {
        if (visible) {
            // Each show call posts its own delayed task; one hide call clears all pending tasks.
            buttonLayoutHandler.postDelayed(() -> {
                if (buttonLayout != null) {
                    buttonLayout.setVisibility(View.VISIBLE);
                }

            }, 300);
        } else {
            buttonLayoutHandler.removeCallbacksAndMessages(null);
            if (buttonLayout != null) {
                buttonLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The mode comes from the activity's intent extras. A missing orderViewType reads as 0 through
     * Bundle.getInt, which means the history view. For example, orderViewType 0 with order_number
     * 42 gives the numbered title for 42, while a missing order_number reads as -1 and keeps the
     * plain title.
     */
    private void updateTitleAndTotal(View view) {
        final OrderHolderFragment holder = getParentHost();
        if (holder != null) {
            holder.updateToolbar();
        }
        final Bundle extras = requireActivity().getIntent().getExtras();
        if (extras != null) {
            final boolean isHistoryView = extras.getInt("orderViewType") == 0;
            String title = getString(R.string.orderDetailsTitle);
            final long orderNumber = extras.getLong("order_number", -1);
            if (isHistoryView) {
                // historyAdapter is still null on the first call from onViewCreated; in that case
                // bindHistoryOrder adds the badge later.
                if (historyAdapter != null) {
                    addPaidBadge(historyAdapter.getOrder());
                }

                if (orderNumber != -1) {
                    title = getString(R.string.order_details_with_number, orderNumber);
                }
            } else {
                // Only the current-order view looks up the total view, so in the history view
                // setTotalVisible and the total text do nothing.
                totalPriceView = view != null ? view.findViewById(R.id.totalPrice) : null;
            }

            requireActivity().setTitle(title);
        } else {
            requireActivity().setTitle(R.string.orderDetailsTitle);
            totalPriceView = view != null ? view.findViewById(R.id.totalPrice) : null;
        }
    }


    /**
     * Guards on isAdded and logs when called too early or too late. The store id exists only for
     * fragments made by createForStore; an empty string is used only when there are no arguments
     * at all.
     */
    public void loadOrder() {
        if (!isAdded()) {
            ErrorLogger.log(new Exception("view load order called without view"));
            return;
        }
        final Bundle arguments = getArguments();
        final String storeId = arguments != null ? arguments.getString("store_id") : "";


        loadingOrder = true;
        stateController.showLoading();
        // Data is produced on the computation scheduler and handled on the main thread,
        // because the handlers touch views.
        addSubscription(getPresenter().observeOrderData()
                .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe((orderData) -> {

                    if (!isAdded()) {
                        //if view has been destroyed while we were loading
                        return;
                    }

                    // Cleared before binding. A value that is neither OrderVo nor HistoryOrderVo
                    // still clears the flag but binds nothing.
                    loadingOrder = false;

                    if (orderData instanceof OrderVo) {
                        showOrder((OrderVo) orderData);
                    } else if (orderData instanceof HistoryOrderVo) {
                        bindHistoryOrder((HistoryOrderVo) orderData);
                    }

                }, e -> {
                    loadingOrder = false;

                    // For INVALID_ORDER_STATUS, the code first tries to open the store's existing
                    // order; only if that fails is the error shown, the same way as for any other
                    // error.
                    if (e instanceof PosErrorContainer && ((PosErrorContainer) e).hasError(ErrorCode.INVALID_ORDER_STATUS)) {
                        if (!tryOpenExistingOrder(storeId)) {
                            stateController.showError();
                            errorView.setText(ErrorMessages.getErrorMessage(e, this).getMessage());
                        }
                    } else {
                        stateController.showError();
                        errorView.setText(ErrorMessages.getErrorMessage(e, this).getMessage());
                    }
                }
        ));
    }

    /**
     * Switches only between the loading state and the content state, and never to the error or
     * empty state.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            stateController.showLoading();
        } else {
            stateController.showContent();
        }
    }

    public void setEditable(boolean editable) {
        // Only the pay button is affected; the cancel and repeat buttons stay as they were bound.
        payButton.setEnabled(editable);
    }

    /** Loads the order again, as after it changed. */
    public void refreshContent() {
        loadOrder();
    }

    public void refreshOrders() {
        // Same as refreshContent; both end in a fresh loadOrder subscription.
        refreshContent();
    }

    public void showProceedButton() {
        // Outside loading, this shows the empty state and wires the proceed button to the
        // presenter's order history.
        if (!loadingOrder) {
            stateController.showEmpty();
            proceedToHistoryButton.setOnClickListener(this::onProceedClicked);
        }
    }

    /**
     * Needs a non-empty store id and a current order with an id from the order manager. It resets
     * the manager's order before navigating to that order. It returns true so that loadOrder skips
     * the error screen.
     */
    private boolean tryOpenExistingOrder(String storeId) {
        if (!CollectionUtils.isEmpty(storeId)) {
            final OrderDto openedOrder = Application.getInstance().getOrderManager().getCurrentOrder(storeId, true);
            if (openedOrder != null && openedOrder.orderId != null) {
                Application.getInstance().getOrderManager().resetOrder();

                Navigator.openOrder(requireActivity(), openedOrder.orderId, storeId, null);
                return true;
            }
        }
        return false;
    }

    private void onRetryClicked(View v) {
        reload();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4000 with RESULT_OK is forwarded to the verify dialog found by its
        // tag; other results are only passed to super.
        if (requestCode == 4000) {
            if (resultCode == Activity.RESULT_OK) {
                Fragment verifyFragment = getChildFragmentManager().findFragmentByTag("VerifyContactFragment");
                if (verifyFragment != null) {
                    verifyFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public final OrderItemsAdapter getItemsAdapter() {
        return itemsAdapter;
    }

    public final void setItemsAdapter(OrderItemsAdapter itemsAdapter) {
        this.itemsAdapter = itemsAdapter;
    }

    public final RecyclerView getItemsList() {
        return itemsList;
    }

    public final void setItemsList(RecyclerView itemsList) {
        this.itemsList = itemsList;
    }

    public final TextView getTotalPriceView() {
        return totalPriceView;
    }

    public final void setTotalPriceView(TextView totalPriceView) {
        this.totalPriceView = totalPriceView;
    }

    public final LoadingStateController getStateController() {
        return stateController;
    }

    public final void setStateController(LoadingStateController stateController) {
        this.stateController = stateController;
    }

    /**
     * Both methods store the layout under layoutIdArg: order_f for the old design and order_f_new
     * otherwise. Only createForStore sets store_id, so fragments from create have no store for the
     * INVALID_ORDER_STATUS fallback.
     */
    public static final class Factory {
        private Factory() {
        }

        public Fragment createForStore(String storeId, boolean isOldDesign) {
            final OrderFragment fragment = new OrderFragment();
            final Bundle arguments = new Bundle();
            if (isOldDesign) {
                arguments.putInt("layoutIdArg", R.layout.order_f);
            } else {
                arguments.putInt("layoutIdArg", R.layout.order_f_new);

            }
            arguments.putString("store_id", storeId);
            fragment.setArguments(arguments);
            return fragment;
        }

        public Fragment create(boolean isOldDesign) {
            final OrderFragment fragment = new OrderFragment();
            final Bundle arguments = new Bundle();
            if (isOldDesign) {
                arguments.putInt("layoutIdArg", R.layout.order_f);
            } else {
                arguments.putInt("layoutIdArg", R.layout.order_f_new);

            }
            fragment.setArguments(arguments);

            return fragment;
        }

    }

    /**
     * Single shared factory behind the static newInstance methods.
     */
    public static final Factory Companion = new Factory();

    public static Fragment newInstanceForStore(String storeId, boolean isOldDesign) {
        return Companion.createForStore(storeId, isOldDesign);
    }

    public static Fragment newInstance(boolean isOldDesign) {
        return Companion.create(isOldDesign);
    }

    /**
     * This is an unchecked cast, so a parent of another type throws ClassCastException; with no
     * parent fragment the result is null.
     */
    private OrderHolderFragment getParentHost() {
        return (OrderHolderFragment) getParentFragment();
    }

    public void showOrderTotal(@NonNull OrderVo orderVo) {
        if (itemsList != null) {
            // The pay button and the adapter are updated through a post on the list's queue, while
            // the total text below changes at once.
            itemsList.post(() -> {
                refreshPayButton(orderVo);
                if (itemsAdapter != null) {
                    itemsAdapter.updateOrder(orderVo);
                }
            });
        }
        if (totalPriceView != null) {
            totalPriceView.setText(getResources().getString(R.string.total, DateFormatter.formatPrice(orderVo.amount == null ? BigDecimal.ZERO : orderVo.amount, orderVo.store)));
        }
    }


    /**
     * Needs a BaseActivity host. Only PAID orders get a badge, and the toolbar holds one at most.
     */
    private void addPaidBadge(@NonNull HistoryOrderVo orderVo) {
        // The lookup by R.id.order_paidBadge in the activity stops repeated calls from
        // onHiddenChanged or rebinding from adding a second badge.
        if (orderVo.paymentStatus == OrderDto.PaymentStatus.PAID && requireActivity().findViewById(R.id.order_paidBadge) == null) {
            TextView badge = new TextView(getContext());
            badge.setId(R.id.order_paidBadge);
            badge.setTextAppearance(getContext(), R.style.TextAppearance_Default_Regular_Small);
            badge.setText(R.string.order_status_paid);
            // The 24 dp horizontal padding is converted to pixels for setPadding.
            final int dp24 = (int) DialogThemeHelper.dpToPx(getContext(), 24);
            badge.setPadding(dp24, 0, dp24, 0);
            ((BaseActivity) getActivity())
                    .addToolbarButton(badge);
        }
    }
}
