/*
 * Shows the menu items that match a search query typed into a parent fragment's search field.
 * onViewCreated sets up the list, an adapter tied to the parent's MenuPresenter and a
 * loading/empty state controller, then calls loadMenu. loadMenu loads the store, bindStore sets
 * the QR button and fetches its categories, and filterCategories flattens them into the items that
 * match searchQuery. Each result goes to onMenuLoaded or onMenuError, which refresh the cart
 * button and render the list. onSearchQueryChanged and onResume both re-run the load, but only for
 * queries of at least two characters.
 */
package com.mirotra.customer.core.store.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.AnimationHelper;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.store.adapters.MenuItemsAdapter;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.util.List;

import analytics.Analytics;
import cart.CartState;
import callbacks.MenuCallbacks;
import kh.MenuRepository;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.Single;

/**
 * Fragment to show list of menu items found by the search query
 */
public class MenuItemsFragment extends BaseFragment {

    /**
     * Also returned by getScreenName.
     */
    public static final String TAG = "MenuItemsFragment";

    private Button cartButton;
    private MenuCategoryDto menuCategory;
    private LoadingStateController stateView;
    private String categoryId;
    private RecyclerView menuItemsList;
    private MenuItemsAdapter adapter;
    private FloatingActionButton qrFab;
    /**
     * Read by filterCategories only when categories arrive, so each load filters with the query
     * current at that moment, not the one when the load began.
     */
    private String searchQuery = "";

    /**
     * Passes only the layout id and the start_search flag, so the category_id and category_name
     * read in onViewCreated are null unless a caller adds them.
     */
    public static Fragment newInstance() {
        Fragment f = new MenuItemsFragment();
        Bundle b = new Bundle();
        b.putInt("layoutIdArg", R.layout.restaurants_f_menu_items);
        b.putBoolean("start_search", true);
        f.setArguments(b);
        return f;
    }

    /**
     * The adapter always gets the list first, even when it is null. A null or empty list switches
     * the state view to empty and shows the "nothing found" text, replacing the search hint.
     */
    private void renderItems(@Nullable List<MenuItemDto> menuItems) {
        adapter.setItems(menuItems);
        final boolean hasItems = !CollectionUtils.isEmpty(menuItems);
        if (hasItems) {
            stateView.showContent();
        } else {
            ((TextView) findView(R.id.empty_ui)).setText(R.string.menu_search_nothing_found);
            stateView.showEmpty();
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View inflated) {
        cartButton = findView(R.id.menu_cartButton);
        menuItemsList = findView(R.id.restaurantMenuItemsList);
        qrFab = findView(R.id.qr_fab);

        setClickListener(R.id.menu_cartButton, this::onCartClick);
    }

    /**
     * Does nothing until the fragment is ready. With items, the label shows the item count, and
     * the button slides in only if it is not already visible, so repeated updates don't replay the
     * animation. Without items, INVISIBLE hides the button but keeps its layout space.
     */
    public void updateCart(@NonNull CartState state) {
        if (!isFragmentReady()) return;
        if (state.hasItems) {
            cartButton.setText(getString(R.string.menu_button_cart_label, state.itemCount));
            if (cartButton.getVisibility() != View.VISIBLE) {
                AnimationHelper.slideIn(cartButton, this::postScrollToCart, R.anim.slide_from_bottom);
            }
        } else {
            cartButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The parent fragment must implement MenuCallbacks, or the cast throws; requireParentFragment
     * throws if there is no parent at all.
     */
    private MenuPresenter getPresenter() {
        return ((MenuCallbacks) requireParentFragment()).getPresenter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() != null && menuCategory != null) {
            getActivity().setTitle(menuCategory.name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resets the presenter's page to the first one before reapplying the stored query; a query
        // under two characters shows the hint instead of loading.
        getPresenter().setCurrentPage(0);

        onSearchQueryChanged(searchQuery);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        Analytics.trackScreen("mirotra.customer.menuItem.list");

        //Find the view components
        stateView = (new LoadingStateController.StateViewControllerBuilder()).contentView(v.findViewById(R.id.restaurantMenuItemsList))
                .loadingView(v.findViewById(R.id.loading_ui)).emptyView(v.findViewById(R.id.empty_ui)).build();

        // getArguments is assumed non-null, which holds for instances made by newInstance.
        final Bundle arguments = getArguments();
        categoryId = arguments.getString("category_id");

        final String menuItemsTitle = arguments.getString("category_name");
        requireActivity().setTitle(menuItemsTitle);

        menuItemsList.setHasFixedSize(true);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();

        menuItemsList.setItemAnimator(itemAnimator);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        menuItemsList.setLayoutManager(layoutManager);
        adapter = new MenuItemsAdapter(requireActivity(), getPresenter());

        menuItemsList.setAdapter(adapter);

        // Replaces the category title set a few lines above, so the search title is the one left
        // showing.
        requireActivity().setTitle(R.string.search);

        loadMenu();
    }

    /**
     * Each call adds a new subscription. Flow: loadStore, then bindStore, which turns the store
     * into filtered items, then onMenuLoaded on success or onMenuError on any failure in the
     * chain.
     */
    private void loadMenu() {
        addSubscription(getPresenter().loadStore(false).flatMap(this::bindStore)
                .subscribe(this::onMenuLoaded, this::onMenuError));
    }

    /**
     * Sets the adapter's tenant and the QR button before the item list is built. The button is
     * shown and tinted only when the store supports QR ordering or QR payment; otherwise it is
     * GONE.
     */
    private Single<List<MenuItemDto>> bindStore(final StoreFullDto store) {
        adapter.tenant = store.tenant;
        if (store.hasQrOrdering() || store.hasQrPayment()) {
            qrFab.setVisibility(View.VISIBLE);
            qrFab.show();
            qrFab.getDrawable().setColorFilter(getResources().getColor(R.color.qr_button_color), PorterDuff.Mode.MULTIPLY);
            qrFab.setOnClickListener(view -> openQrScreen(store, view));
        } else {
            qrFab.setVisibility(View.GONE);
        }
        return MenuRepository.getInstance().getCategories(store.id).map(this::filterCategories);
    }

    private void openQrScreen(@NonNull StoreFullDto store, View v) {
        Navigator.openQrScreen(getActivity(), store.id, null);
    }

    private List<MenuItemDto> filterCategories(final List<MenuCategoryDto> categories) {
        return MenuCategoryDto.filterItems(categories, searchQuery);
    }

    private void onMenuLoaded(List<MenuItemDto> items) {
        if (!isFragmentReady()) return;
        updateCart(getPresenter().getState());
        renderItems(items);
    }

    /**
     * Falls back to menuCategory's own items when there are any; otherwise passes null, which
     * renders the empty state.
     */
    private void onMenuError(Throwable err) {
        if (!isFragmentReady()) return;
        updateCart(getPresenter().getState());
        List<MenuItemDto> items = (menuCategory == null || CollectionUtils.isEmpty(menuCategory.menuItems)) ? null : menuCategory.menuItems;
        renderItems(items);
    }

    /**
     * Switch to cart page
     */
    private void onCartClick(View v) {
        getPresenter().openCart();
    }

    //Scroll down the view
    private void scrollToCart() {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) menuItemsList.getLayoutManager();
        // Scrolls only when the last row is fully visible. For example, with 10 items, position 9
        // == 10 - 1 triggers a scroll by the cart button's height, so the last row moves out from
        // under the button.
        if (layoutManager != null && menuItemsList.getAdapter() != null &&
                layoutManager.findLastCompletelyVisibleItemPosition() == (menuItemsList.getAdapter().getItemCount() - 1)) {
            menuItemsList.smoothScrollBy(0, cartButton.getMeasuredHeight());
        }
    }

    private void postScrollToCart() {
        // Runs scrollToCart 20 ms later on the current thread's looper instead of inside the
        // slide-in callback.
        new Handler().postDelayed(this::scrollToCart, 20);
    }

    public void onSearchQueryChanged(String newText) {
        // "ab" (length 2) stores the query and reloads, while "a" or "" only stores it and shows
        // the hint. A null argument throws on length().
        if (newText.length() >= 2) {
            searchQuery = newText;
            loadMenu();
        } else {
            searchQuery = newText;
            ((TextView) findView(R.id.empty_ui)).setText(R.string.menu_search_hint);
            stateView.showEmpty();
        }
    }
}
