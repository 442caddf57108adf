/*
 * Shows a store's menu categories in a two-column grid, taking the store from the parent
 * fragment's presenter and loading its categories, plus promos when the store enables them.
 * loadMenu runs on each resume and on retry: it puts the state controller into loading, resolves
 * the store, and calls createMenuObservable. That method sets up the QR button and the future-date
 * row as side effects, then combines the draft order id, categories and promos into a MenuData.
 * applyMenuData filters and shows the categories, warns about unavailable items in the draft
 * order, and sets the title. Every presenter call goes through the parent fragment, and
 * onViewCreated depends on the views that bindViews found.
 */
package com.mirotra.customer.core.store.fragments;

import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ch.PromoSelectionListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.application.dependencies.AppDependencies;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.main.errors.StoreNotFoundException;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.store.adapters.MenuAdapter;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import analytics.Analytics;
import callbacks.MenuCallbacks;
import storelist.AppBarDragCallback;
import kh.MenuRepository;
import oh.MenuData;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

import rx.Single;

/**
 * Acts as the promo click target for the adapter, since onViewCreated passes this fragment into
 * MenuAdapter.
 */
public class MenuCategoriesFragment extends BaseFragment implements PromoSelectionListener {

    /**
     * Also returned as the screen name from getScreenName.
     */
    public static final String TAG = "MenuCategoriesFragment";
    private static final String LOG_TAG = "MenuCategoriesFragment";

    /**
     * Built in onViewCreated. Its loading state also stops loadMenu from starting a second load
     * while one is running.
     */
    private LoadingStateController viewState;

    private RecyclerView menuList;
    private TextView futureDate;
    private View futureRow;
    private View futureShadow;
    private TextView errorLabel;
    private TextView emptyLabel;
    private FloatingActionButton qrFab;

    /**
     * Created in onViewCreated and refilled by showMenuCategories on each successful load.
     */
    MenuAdapter adapter;

    /**
     * The layout resource goes into the arguments under "layoutIdArg" and is not inflated in this
     * class.
     */
    public static Fragment newInstance() {
        Fragment fragment = new MenuCategoriesFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.restaurants_f_menu_categories);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Retry passes forceReload true, while onResume passes false.
     */
    private void onTryAgainClick(View v) {
        reload();
    }

    private void onFutureRowClick(View v) {
        notifyFutureRowSelected();
    }

    private static void onUnavailableDialogDismissed(DialogInterface dialogInterface) {
    }

    private void notifyFutureRowSelected() {
        this.getPresenter().onFutureDateClick();
    }

    /**
     * The row and its shadow are hidden when the store turns the future menu off or marks it
     * hidden. Otherwise both are shown, with either the date chosen for this store or the "current
     * time" label when no date has been chosen.
     */
    private void updateFutureMenuVisibility(@NonNull StoreFullDto store) {
        if (!store.showFutureMenu || store.isFutureMenuHidden()) {
            futureRow.setVisibility(View.GONE);
            futureShadow.setVisibility(View.GONE);
            return;
        }
        Date date = getFutureMenuDate(store.id);
        futureRow.setVisibility(View.VISIBLE);
        futureShadow.setVisibility(View.VISIBLE);
        futureShadow.setMinimumHeight(5000);
        if (date != null) {
            futureDate.setText(DateFormatter.formatDateTime(date));
        } else {
            futureDate.setText(R.string.current_time);
        }
    }

    /**
     * The chosen date is kept per store id in the MenuRepository singleton. Null means no date was
     * chosen, and the caller shows the current-time label in that case.
     */
    private Date getFutureMenuDate(@NonNull String storeId) {
        return MenuRepository.getInstance().getSelectedDate(storeId);
    }

    private MenuPresenter getPresenter() {
        // The parent fragment must implement MenuCallbacks. With no parent, requireParentFragment
        // throws; with a different parent type, the cast fails.
        return ((MenuCallbacks)requireParentFragment()).getPresenter();
    }

    private void onQrButtonClick(@NonNull String storeId, final View view) {
        Navigator.openQrScreen(getActivity(),storeId,null);
    }

    /**
     * With no draft order the order id is null. Promos are also null here, so the adapter gets no
     * promo list for stores without promo campaigns.
     */
    private static MenuData buildMenuModel(@Nullable OrderDto order, @NonNull StoreFullDto store, @NonNull List<MenuCategoryDto> categories) {
        return new MenuData(categories, null, order != null ? order.getId() : null, store);
    }

    private static MenuData buildMenuModelWithPromos(@Nullable OrderDto order, @NonNull StoreFullDto store, @NonNull List<MenuCategoryDto> categories, @NonNull List<PromoListDto> promos) {
        return new MenuData(categories, promos, order != null ? order.getId() : null, store);
    }


    /**
     * A null store or a store with a null id gives StoreNotFoundException, which reaches showError
     * through the subscriber in loadMenu. For a valid store the QR button and the future row are
     * updated before any category data arrives.
     */
    private Single<MenuData> createMenuObservable(AppDependencies appDependencies, StoreFullDto store) {
        String storeId = store == null ? null : store.id;
        if (storeId == null) {
            return Single.error(new StoreNotFoundException());
        } else {

            // The QR button appears if either the QR menu or QR ordering is enabled, and opens the
            // QR screen for this store id.
            if (store.isQrMenuEnabled() || store.isQrOrderEnabled()) {
                qrFab.setVisibility(View.VISIBLE);
                qrFab.show();
                qrFab.getDrawable().setColorFilter(getResources().getColor(R.color.qr_button_color), PorterDuff.Mode.MULTIPLY);
                qrFab.setOnClickListener(v -> onQrButtonClick(storeId, v));
            } else {
                qrFab.setVisibility(View.GONE);
            }

            updateFutureMenuVisibility(store);
            // The draft is looked up once, before the request is built, so the order id in
            // MenuData is the one found at this moment.
            OrderDto inactiveOrder = appDependencies.getOrderManager().findDraft(storeId);
            if (!store.showPromoCampaigns) {
                return MenuRepository.getInstance().getCategories(storeId).map(categories -> buildMenuModel(inactiveOrder, store, categories));
            } else {
                // zip emits only after both categories and promos succeed. A failure in either one
                // fails the whole load and shows the error state.
                return Single.zip(MenuRepository.getInstance().getCategories(storeId),
                        appDependencies.getPromoManager().getPromos(storeId),
                        (categories, promos) -> buildMenuModelWithPromos(inactiveOrder, store, categories, promos)
                );
            }
        }
    }

    /**
     * Promos are shown only at the top level, where no category is selected. Inside a category
     * they are replaced by null.
     */
    private void applyMenuData(MenuPresenter presenter, AppDependencies dependencies, MenuData menuData) {
        showMenuCategories(
                presenter.filterCategories(menuData.categories), presenter.getSelectedCategory() == null ? menuData.promos : null, menuData.store);
        // The check uses the unfiltered categories from MenuData and not the filtered list passed
        // to showMenuCategories.
        List<String> unavailableItems = dependencies.getOrderManager().getUnavailableItems(menuData.categories, menuData.orderId);
        if (!unavailableItems.isEmpty()) {
            showUnavailableItems(unavailableItems);
            presenter.onItemsUnavailable();
        }
        // At the top level the title is the store name, with onRefreshRequested as its refresh
        // action. Inside a category the presenter's own title is applied again.
        if (presenter.getSelectedCategory() == null) {
            presenter.setStoreTitle(menuData.store.name, this::onRefreshRequested);
        } else {
            presenter.setTitle(presenter.getTitle());
        }
    }

    /**
     * If the view is already gone this returns before logging, so errors that arrive after the
     * view is destroyed are dropped without a trace.
     */
    private void showError(@NonNull Throwable error) {
        if (getView() == null) {
            return;
        }
        ErrorLogger.log(error);
        viewState.showError();
        // The message text is chosen by ErrorMessages from the throwable's type, with this
        // fragment passed as the second argument.
        this.errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
    }

    void reload() {
        loadMenu(true);
    }

    /**
     * Entries are removed from the given list itself through its iterator, so the list must be
     * modifiable.
     */
    public void showMenuCategories(@NonNull List<MenuCategoryDto> menuCategories, @Nullable List<PromoListDto> promos, @Nullable StoreFullDto storeFull) {
        if (getView() == null) {
            return;
        }
        // A category is removed only when the flag is explicitly FALSE. With showNewItems = FALSE
        // and categories [new-items label, "Pizza"], only "Pizza" is left. A null flag keeps
        // everything.
        Boolean newItems = storeFull.showNewItems;
        if (newItems != null && !newItems) {
            Iterator<MenuCategoryDto> iterator = menuCategories.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next().name;
                if (name != null && name.equals(getString(R.string.new_menu_item))) {
                    iterator.remove();
                }
            }
        }

        // Uses the same rule as the new-items filter, matched against the localized popular-items
        // label.
        Boolean popularItems = storeFull.showPopularItems;
        if (popularItems != null && !popularItems) {
            Iterator<MenuCategoryDto> iterator = menuCategories.iterator();
            while (iterator.hasNext()) {
                String name = iterator.next().name;
                if (name != null && name.equals(getString(R.string.popular_menu_item))) {
                    iterator.remove();
                }
            }
        }

        // If the filters remove every category, the empty state is shown and the adapter keeps its
        // previous data.
        if (!CollectionUtils.isEmpty(menuCategories)) {
            adapter.setData(menuCategories, promos, storeFull.tenant, storeFull.subCategoriesEnabled);
            viewState.showContent();
        } else {
            viewState.showEmpty();
        }
    }

    public void showUnavailableItems(@NonNull final List<String> items) {
        if (getContext() == null) { // fragment is not attached
            return;
        }
        DialogHelper.createInfoDialog(getContext(),
                getString(R.string.items_unavailable_title),
                getString(R.string.items_unavailable_details),
                MenuCategoriesFragment::onUnavailableDialogDismissed
        ).show();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onPromoSelected(PromoListDto promo) {
        Navigator.openPromo(getActivity(), promo.couponId, promo.name);
    }

    /**
     * Looks up all views and wires the retry button and the future row. The app bar behavior is
     * set up last.
     */
    @Override
    protected void bindViews(View view) {
        menuList = findView(R.id.restaurant_menu_categories_list);
        futureDate = findView(R.id.menu_futureDate);
        futureRow = findView(R.id.menu_futureRow);
        futureShadow = findView(R.id.menu_futureShadow);
        errorLabel = findView(R.id.error_label);
        emptyLabel = findView(R.id.empty_ui);
        emptyLabel.setText(R.string.menu_empty_label);
        qrFab = findView(R.id.qr_fab);

        setClickListener(R.id.try_again_button, this::onTryAgainClick);
        setClickListener(R.id.menu_futureRow, this::onFutureRowClick);

        // The cast needs the app bar's parent to be a CoordinatorLayout. An existing behavior is
        // reused, or a new one is created, so the drag callback can be attached.
        AppBarLayout futureDateAppBar = findView(R.id.menu_futureDateAppBar);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) futureDateAppBar.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
        }
        behavior.setDragCallback(new AppBarDragCallback());
        layoutParams.setBehavior(behavior);
        // The params are applied again so the new behavior takes effect.
        futureDateAppBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This reloads on every resume, including returns from the promo and QR screens, without
        // forcing a store reload.
        loadMenu(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.menuCategories.list.common");

        // The RecyclerView itself is the content view, so the controller toggles it against the
        // loading, error and empty views.
        viewState = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.restaurant_menu_categories_list))
                .errorView(view.findViewById(R.id.error_ui))
                .emptyView(view.findViewById(R.id.empty_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        menuList.setHasFixedSize(true);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        menuList.setItemAnimator(animator);

        // Two columns. The span of each item comes from the adapter's lookup, which is why the
        // lookup is attached only after the adapter exists.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        menuList.setLayoutManager(gridLayoutManager);

        adapter = new MenuAdapter(getActivity(), this, getPresenter());
        gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        menuList.setAdapter(adapter);
        getPresenter().setCurrentPage(0);
    }

    /**
     * Passed as the title refresh action in applyMenuData.
     */
    void onRefreshRequested() {
        getPresenter().refresh();
    }

    /**
     * While a load is running, every call returns at once, forced retries included. Only
     * showContent, showEmpty or showError moves the controller out of loading.
     */
    public void loadMenu(boolean forceReload) {
        if (viewState.isLoading()) {
            return;
        }
        viewState.showLoading();
        MenuPresenter presenter = getPresenter();
        AppDependencies dependencies = Application.getDependencies();
        // Data flows from loadStore to createMenuObservable to applyMenuData, and any failure
        // along the way goes to showError. The subscription is handed to addSubscription.
        addSubscription(presenter.loadStore(forceReload)
            .flatMap(store -> createMenuObservable(dependencies, store))
            .subscribe(menuModel -> applyMenuData(presenter, dependencies, menuModel), this::showError));
    }
}
