/*
 * Hosts the store menu screen. It reads a store id, category id and vd id from its arguments,
 * injects its presenter through a Dagger component, loads the store, and swaps child fragments in
 * R.id.fragmentHolder depending on whether the store shows categories and whether a concrete
 * category was requested. The presenter calls back through the MenuView and MenuCallbacks methods
 * to push item, modifier and sheet screens, redraw the toolbar cart badge and search field, and
 * ask for reloads. Back presses are handled in order: child back stack, open search, category
 * depth in backStackDepth, then the activity. A reload asked for while not resumed waits in
 * pendingLoad until onResume.
 */
package com.mirotra.customer.core.store.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.mirotra.customer.core.base.fragments.BaseHolderFragment;
import com.mirotra.customer.core.common.analytics.carrot.CarrotAnalytics;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.dependencies.AppComponent;
import com.mirotra.customer.core.common.fragments.FutureDateDialog;
import com.mirotra.customer.core.common.helpers.PreferenceHelper;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.helpers.ThemeUtils;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.common.utils.DebounceHelper;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.store.injection.component.DaggerMenuComponent;
import com.mirotra.customer.core.store.injection.component.MenuComponent;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;

import callbacks.MenuCallbacks;
import callbacks.UpdateCallback;

import cart.CartState;

import feedback.FeedbackLauncher;

import kh.MenuRepository;
import menudata.MenuState;

import modifieritems.ModifierItem;
import modifieritems.ModifierSelection;
import modules.MenuModule;

import androidx.activity.OnBackPressedCallback;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import javax.inject.Inject;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

import views.MenuView;

import rx.functions.Action0;

public class MenuHolderFragment extends BaseHolderFragment implements MenuView, MenuCallbacks, ModifiersFragment.Listener {
    /**
     * Used both as the screen name and as the log tag for ErrorLogger.
     */
    private static final String TAG = "MenuHolderFragment";

    /**
     * Null until initialize runs component.inject from onCreate, so anything that calls the
     * presenter must run after onCreate.
     */
    @Inject
    MenuPresenter presenter;
    @Inject
    OrderModel orderManager;

    private Toolbar toolbar;
    /**
     * Filled with the error message in both the load and the refresh error paths.
     */
    TextView errorLabel;
    /**
     * Assigned only in updateToolbar, by lookup or by inflating the cart layout.
     */
    private View cartButton;
    /**
     * Null until updateToolbar first runs. setSearchVisibility and onBackPressed use it directly,
     * while clearSearchState checks it for null first.
     */
    private SearchView searchView;

    private LoadingStateController stateController;
    /**
     * True from the moment the search field gains focus until its close listener fires.
     * onChildBack uses it to choose which tagged fragment to return to.
     */
    private boolean searchActive = false;
    private String storeId;
    /**
     * Passed on to Navigator.openMenu and Navigator.openLink.
     */
    private String vdId = null;
    /**
     * Null or "open_menu" means the normal menu root. Any other value opens
     * MenuItemsAndCategoriesFragment for that category directly and stops showMenuFragment from
     * replacing it.
     */
    private String categoryId;
    /**
     * Identity key for DebounceHelper. It lets onDestroyView cancel this instance's pending search
     * callback, and each instance gets its own key.
     */
    private final Object debounceToken = new Object();
    /**
     * Count of forward steps into subcategories, raised and lowered in handleBackPress. For
     * example, two subcategory taps give 2, and the second back press brings it to 0 and closes
     * the menu.
     */
    private int backStackDepth = 0;
    /**
     * Set when a refresh is asked for while not resumed; onResume clears it and loads once.
     */
    private boolean pendingLoad;

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * Tracks menu depth for the nested category view. shouldPopState true is a back step and false
     * is a step into a subcategory. Returns true only when the visible MenuCategoriesFragment
     * handled the step. With no loaded store, a back step closes the menu and returns false.
     */
    private boolean handleBackPress(boolean shouldPopState) {
        if (shouldPopState && getPresenter().getStore() == null) {
            getBaseActivity().onMenuClosed();
            return false;
        }

        // The cast expects whatever is tagged AppScreen.MENU.tag to be a MenuCategoriesFragment;
        // showMenuFragment adds one under that tag.
        MenuCategoriesFragment fragment = (MenuCategoriesFragment) findFragmentByTag(AppScreen.MENU.tag);
        if (fragment != null && fragment.isVisible()) {
            if (shouldPopState) {
                backStackDepth--;
                // Even when the depth reaches zero and the menu is closed, the state is still
                // popped, the list reloaded and true returned, so the back press is not passed on
                // to the activity.
                if (backStackDepth <= 0) {
                    getBaseActivity().onMenuClosed();
                }
                // The state is popped before loadMenu so the reload draws the parent level.
                getPresenter().popState();
            } else {
                backStackDepth++;
            }
            // Runs for both directions, so the visible categories list redraws after every depth
            // change.
            fragment.loadMenu(false);
            return true;
        }
        return false;
    }

    public static MenuHolderFragment newInstance(String storeId) {
        // "qr_saved_in_preferences" is a marker value. The real id is read from the "qr_store_id"
        // preference, falling back to an empty string, which initialize later hands to MenuModule
        // as null.
        if (!CollectionUtils.isEmpty(storeId) && storeId.equals("qr_saved_in_preferences")) {
            storeId = PreferenceHelper.getPrefs().getString("qr_store_id", "");
        }
        Bundle args = new Bundle();
        // layoutIdArg carries the holder layout resource for the base fragment.
        args.putInt("layoutIdArg", R.layout.base_f_fragments_holder);
        args.putString("store_id", storeId);

        MenuHolderFragment fragment = new MenuHolderFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Unlike newInstance, this does no preference lookup, so the QR marker string would pass
     * through unchanged.
     */
    public static MenuHolderFragment newInstanceForCategory(String storeId, String categoryId, String vdId) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.base_f_fragments_holder);
        args.putString("store_id", storeId);
        args.putString("category_id", categoryId);
        args.putString("vd_id", vdId);

        MenuHolderFragment fragment = new MenuHolderFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void initialize(AppComponent appComponent) {
        Bundle args = getArguments();
        // With no arguments all three ids stay null, which leads to the tenant branch below.
        if (null != args) {
            storeId = args.getString("store_id");
            categoryId = args.getString("category_id");
            vdId = args.getString("vd_id");
        }
        // An empty store id is passed as null, so MenuModule sees one form of "no store".
        MenuComponent component = DaggerMenuComponent.builder()
                .appComponent(appComponent)
                .menuModule(new MenuModule(this, TextUtils.isEmpty(storeId) ? null : storeId))
                .build();
        component.inject(this);

        // A concrete category skips the tenant lookup and shows that category's items at once,
        // before any store load finishes. "open_menu" counts as no category.
        if (categoryId != null && !categoryId.equals("open_menu")) {
            showFragment(MenuItemsAndCategoriesFragment.newInstance(categoryId, null), "MenuItemsAndCategoriesFragment", true);
        } else {
            addSubscription(Application.getInstance().getTenantRepository().getTenant()
                .subscribe(this::onTenantLoaded, MenuHolderFragment::logTenantError));
        }
    }

    private static void logTenantError(Throwable throwable) {
        ErrorLogger.debug(TAG, "get tenant model failed");
        ErrorLogger.logException(throwable);
    }

    private void onTenantLoaded(TenantFullDto tenantFullDto) {
        if (tenantFullDto == null || !tenantFullDto.usesWebView()) {
            return;
        }
        // Because && binds tighter than ||, the web view opens when a store id is set, no category
        // was given and the id differs from the tenant id, or when a concrete category id is set.
        // Tenants that do not use a web view return early above.
        if (storeId != null && categoryId == null && !Application.getInstance().getTenantRepository().getTenantId().equals(storeId) || categoryId != null && !categoryId.equals("open_menu"))
            openStore(storeId, "");
    }

    private void loadStore() {
        // Shows the loading view first. onStoreLoaded or onStoreLoadError then switches to the
        // content or error view.
        stateController.showLoading();
        addSubscription(presenter.loadStore(false)
                .subscribe(this::onStoreLoaded, this::onStoreLoadError));
    }

    private void onStoreLoaded(StoreFullDto store) {
        applyStore(store);
        // An item id requested through MenuRepository is looked up after the store is applied and
        // opened through the presenter. A failed lookup lands in the same error view as a failed
        // store load.
        String itemId = MenuRepository.getInstance().takeRequestedItem();
        if (itemId != null) {
            addSubscription(MenuRepository.getInstance().findItem(storeId, itemId).subscribe(presenter::openItem, this::onStoreLoadError));
        }

        if (store.shouldOpenMenu()) {
            FragmentActivity activity = getActivity();
            // The isAdded and activity checks keep requireActivity from throwing when the result
            // arrives after the fragment is detached.
            if (isAdded() && activity != null)
                Navigator.openMenu(requireActivity(), storeId, vdId);
        }
    }

    private void showMenuFragment() {
        // Does nothing when detached, or when a concrete category was requested, since that path
        // already shows its own items fragment.
        if (!isAdded() || !TextUtils.isEmpty(categoryId) && !categoryId.equals("open_menu")) return;
        Fragment fragment = MenuCategoriesFragment.newInstance();
        FragmentManager fragmentManager = getChildFragmentManager();
        // The back stack is cleared so the categories root does not stack over earlier screens.
        // commitNow makes it findable by tag at once, which handleBackPress depends on.
        clearBackStack();
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentHolder, fragment, AppScreen.MENU.tag)
                .commitNow();
        getBaseActivity().onFragmentAdded();
    }

    private void showCategoryFragment() {
        Fragment fragment = MenuItemsAndCategoriesFragment.newInstance();
        clearBackStack();
        showFragment(fragment, "MenuItemsAndCategoriesFragment", false);
        getBaseActivity().onFragmentAdded();
    }

    private void onStoreLoadError(Throwable throwable) {
        // The result can arrive after the view is destroyed; this check keeps the state controller
        // and errorLabel from being used then.
        if (getView() == null)
            return;

        ErrorLogger.logException(throwable);

        stateController.showError();
        errorLabel.setText(ErrorMessages.getErrorMessage(throwable, this).getMessage());
    }

    private void applyStore(StoreFullDto store) {
        stateController.showContent();
        // Stores without categories get the nested MenuCategoriesFragment. Stores with categories
        // get MenuItemsAndCategoriesFragment, either at its root or at the requested category.
        if (!store.showsCategories()) {
            showMenuFragment();
        } else {
            if (CollectionUtils.isEmpty(categoryId) || categoryId.equals("open_menu")) {
                showCategoryFragment();
            } else {
                showFragment(MenuItemsAndCategoriesFragment.newInstance(categoryId, null), "MenuItemsAndCategoriesFragment", true);
            }
        }
    }

    @Override
    public void setSearchVisibility(int visibility) {
        // updateToolbar must have run first, since it is the only place searchView is assigned.
        searchView.setVisibility(visibility);
    }

    @Override
    public void onCategorySelected(MenuCategoryDto selected) {
        // A category with subcategories does not push a fragment. It counts as a forward step and
        // MenuCategoriesFragment reloads in place. Only leaf categories add an items fragment.
        if (!CollectionUtils.isEmpty(selected.menuCategories)) {
            handleBackPress(false);
            getBaseActivity().onFragmentRemoved();
            return;
        }
        // Clearing the subtitle and click listener keeps the "about us" action set by
        // setTitleWithAction from carrying over to the items screen.
        toolbar.setSubtitle("");
        toolbar.setOnClickListener(null);
        pushFragment(MenuItemsAndCategoriesFragment.newInstance(selected.id, selected.parentId), "MenuItemsAndCategoriesFragment");
    }

    @Override
    public void onAddItem(MenuItemVo item, String currency) {
        showSheet(OrderItemSheet.newInstance(item, item.price, currency));
    }

    @Override
    public void openItemDetails(MenuItemDto dto, StoreFullDto store) {
        // The item is serialized with the shared Gson so it can travel as a string. The fragment
        // is added without a container id under the tag "MenuItemFragment", which
        // onQuantityChanged looks up.
        String json = JsonUtils.getGson().toJson(dto);
        MenuItemFragment itemFragment = MenuItemFragment.newInstance(json, store, null, null);
        getChildFragmentManager().beginTransaction()
                .add(itemFragment, "MenuItemFragment")
                .commit();
    }

    @Override
    public void updateToolbar(CartState cart) {
        // The presenter can call this after detach; in that case it logs and returns without
        // touching the toolbar.
        if (getContext() == null) {
            ErrorLogger.log(TAG, "Context is null for order button drawing");
            return;
        }
        LinearLayout toolbarArea = toolbar.findViewById(R.id.toolbarArea);
        cartButton = toolbar.findViewById(R.id.toolbar_cartButton);
        searchView = toolbar.findViewById(R.id.searchView);
        // The toolbar area is rebuilt only when either view is missing. Its children are removed,
        // it is set to top-end gravity, and then the search and cart layouts are inflated in that
        // order, so search sits before cart.
        if (cartButton == null || searchView == null) {
            toolbarArea.removeAllViews();

            Toolbar.LayoutParams params = (Toolbar.LayoutParams) toolbarArea.getLayoutParams();
            params.gravity = Gravity.END | Gravity.TOP;
            toolbarArea.setLayoutParams(params);

            LayoutInflater.from(requireContext()).inflate(R.layout.store_v_search_button, toolbarArea, true);
            searchView = toolbar.findViewById(R.id.searchView);

            LayoutInflater.from(requireContext()).inflate(R.layout.store_v_cart_button, toolbarArea, true);
            cartButton = toolbar.findViewById(R.id.toolbar_cartButton);
        }

        cartButton.setVisibility(cart.visible ? View.VISIBLE : View.GONE);
        // The listeners are attached again on every update; each set call replaces the previous
        // listener.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> onSearchFocusChanged(v, hasFocus));

        searchView.setOnCloseListener(() -> onSearchClosed());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke goes through DebounceHelper with a 700 ms delay keyed by
                // debounceToken. The query reaches the fragment only if a MenuItemsFragment is
                // current when the callback runs. Returning false leaves the SearchView's default
                // handling in place.
                DebounceHelper.debounce(() -> {
                    Fragment currentFragment = getCurrentFragment();
                    if (currentFragment instanceof MenuItemsFragment) {
                        ((MenuItemsFragment) currentFragment).onSearchQueryChanged(s);
                    }
                }, 700, debounceToken);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }
        });

        if (cartButton.getVisibility() == View.VISIBLE) {
            TextView cartQuantity = toolbar.findViewById(R.id.toolbar_cartQuantity);
            String oldValue = cartQuantity.getText().toString();
            // A count of 0 becomes an empty string, so an empty cart shows no number.
            String newValue = cart.itemCount > 0 ? String.valueOf(cart.itemCount) : "";

            // Animates only when the text changes. Going to empty sets alpha to 0. Going from
            // empty to a number pops in from scale 0 with an overshoot over 300 ms; for example, 0
            // items becoming 2 gives old "" and new "2". Going from one number to another springs
            // translationY from velocity -8 back to 0 at stiffness 200.
            if (!oldValue.equals(newValue)) {
                cartQuantity.setText(newValue);

                if (newValue.isEmpty()) {
                    cartQuantity.setAlpha(0.0f);
                } else {
                    if (oldValue.isEmpty()) {
                        cartQuantity.setScaleX(0.0f);
                        cartQuantity.setScaleY(0.0f);

                        ViewCompat.animate(cartQuantity).scaleX(1.0f).scaleY(1.0f).alpha(1.0f)
                                .setDuration(300)
                                .setInterpolator(new OvershootInterpolator())
                                .start();
                    } else {
                        SpringAnimation anim = new SpringAnimation(cartQuantity, DynamicAnimation.TRANSLATION_Y, 0);
                        anim.setStartVelocity(-8.0f);
                        anim.getSpring().setStiffness(200f);
                        anim.start();
                    }
                }
            }
        }

        cartButton.setOnClickListener(v -> onCartClick(v));

        // The current child gets the presenter's state so its cart figures match the badge.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof MenuItemsFragment) {
            ((MenuItemsFragment) currentFragment).updateCart(presenter.getState());
        } else if (currentFragment instanceof MenuItemsAndCategoriesFragment) {
            ((MenuItemsAndCategoriesFragment) currentFragment).updateCart(presenter.getState());
        }
    }

    private void onFeedbackClick(View v) {
        FeedbackLauncher.show(requireContext());
    }

    private void onCartClick(View v) {
        presenter.openCart();
    }

    private boolean onSearchClosed() {
        searchActive = false;
        // Closing search reloads the store and reapplies it through onStoreRefreshed. Returning
        // false lets SearchView clear and collapse itself as usual.
        addSubscription(presenter.loadStore(false).subscribe(this::onStoreRefreshed, this::onStoreRefreshError));
        return false;
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // Losing focus does nothing. Gaining focus adds the search results fragment under the tag
        // "MenuItemsFragment", which onChildBack pops back to.
        if (hasFocus) {
            searchActive = true;
            toolbar.setSubtitle("");
            toolbar.setOnClickListener(null);
            addFragment(MenuItemsFragment.newInstance(), "MenuItemsFragment");
        }
    }

    @Override
    protected void bindViews(View container) {
        this.toolbar = findView(R.id.app_toolbar);
        this.errorLabel = findView(R.id.error_label);

        // Try again reruns loadStore, which shows the loading view again.
        setClickListener(R.id.try_again_button, sender -> onTryAgainClick(sender));
    }

    @Override
    public void setTitleText(String title) {
        toolbar.setTitle(title);
        toolbar.setSubtitle("");
        toolbar.setOnClickListener(null);
    }

    @Override
    public void setTitleWithAction(String title, Action0 action) {
        toolbar.setTitle(title);
        // The subtitle shows the "about us" label, and a tap anywhere on the toolbar runs the
        // given action.
        toolbar.setSubtitle(R.string.about_us);
        toolbar.setOnClickListener(sender -> invokeCallback(action, sender));
    }

    @Override
    public void openModifiers(MenuItemDto item, BigDecimal quantity, String currency) {
        String json = JsonUtils.getGson().toJson(item);
        // Modifiers open as a pushed screen, so a back press returns to the item list.
        ModifiersFragment fragment = ModifiersFragment.newInstance(json, currency, quantity, null);
        pushFragment(fragment, "ModifiersFragment");
    }

    @Override
    public void onItemOrdered(MenuItemVo menuItem, BigDecimal quantity, ModifierSelection options, String comment, String dateTime) {
        // A weight string is formatted from the quantity and unit only for weightable items;
        // otherwise null goes to the presenter.
        String weightStr = menuItem.weightable ? DateFormatter.formatWeight(requireContext(), quantity, menuItem.uom) : null;
        presenter.addItem(menuItem, quantity, options, weightStr);
    }

    @Override
    public void onAddItemWithQuantity(MenuItemVo item, BigDecimal quantity, String currency) {
        showSheet(OrderItemSheet.newInstance(item, quantity, currency));
    }

    @Override
    public void openModifierItem(ModifierItem modifierItem, UpdateCallback callback, StoreFullDto store, boolean isDeleted) {
        // Added without a container id, in the same way as the item details fragment.
        final ModifierItemFragment fragment = ModifierItemFragment.newInstance(modifierItem, callback, store, isDeleted);
        getChildFragmentManager().beginTransaction()
                .add(fragment, "ModifierItemFragment")
                .commit();
    }

    @Override
    public void showFutureMenuDate(String date) {
        FutureDateDialog fragment = FutureDateDialog.newInstance(MenuRepository.getInstance().getMenuForDate(date), getString(R.string.future_menu_date_label));
        // The dialog goes into dialogContainer and slides in from the bottom and back out.
        replaceFragment(fragment, R.id.dialogContainer,
                R.anim.slide_from_bottom,
                R.anim.slide_to_bottom);
    }

    //==============================================================================================
    //lifecycle
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(Application.getInstance().getAppComponent());
        // Back closes a pushed child screen first, then goes through onBackPressed; what that
        // leaves goes on to the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // A pushed child screen is closed first, before any menu-level handling runs.
                if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                    getChildFragmentManager().popBackStack();
                } else if (!onBackPressed()) {
                    // The callback disables itself before dispatching again; otherwise the
                    // dispatcher would call this same callback and loop. It is enabled again so
                    // the next back press reaches it.
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MenuState state = presenter.saveState();
        // Saved as JSON under "menu_state"; onViewCreated reads it back.
        outState.putString("menu_state", JsonUtils.getGson().toJson(state));
    }

    public void reload() {
        loadStore();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentManager fragmentManager = getChildFragmentManager();
        // Logs the child fragment count on each resume.
        if (fragmentManager.getFragments() != null)
            ErrorLogger.logMessage("child fragments " + fragmentManager.getFragments().size());
        // Refresh runs on every resume. On first display it also runs in onViewCreated, so it runs
        // twice then.
        presenter.refresh();

        // A load deferred by onMenuRefreshRequested runs once, here.
        if (pendingLoad) {
            pendingLoad = false;
            loadStore();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending search callbacks are cancelled before the view goes, so they do not reach
        // fragments whose views are gone.
        DebounceHelper.cancel(debounceToken);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter state is restored before loadStore below, so the store load starts from
        // the restored state.
        if (savedInstanceState != null) {
            MenuState state = JsonUtils.getGson().fromJson(savedInstanceState.getString("menu_state"), MenuState.class);
            if (state != null)
                presenter.restoreState(state);
        }

        // The controller has to exist before loadStore calls showLoading a few lines below.
        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.holder_loadingUi))
                .contentView(view.findViewById(R.id.fragmentHolder))
                .errorView(view.findViewById(R.id.holder_errorUi))
                .additionalView(view.findViewById(R.id.order_checkoutLoadingUi))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        getBaseActivity().setupToolbar(toolbar);

        requireActivity().setTitle(ThemeUtils.getThemeString(requireContext(), R.attr.yp_app_name));

        loadStore();
        presenter.refresh();

        // The feedback button appears only when CarrotAnalytics is enabled; INVISIBLE keeps its
        // space in the layout.
        if (CarrotAnalytics.instance.isEnabled()) {
            view.findViewById(R.id.cq_sdk_float_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cq_sdk_float_button).setOnClickListener(sender -> onFeedbackClick(sender));
        } else {
            view.findViewById(R.id.cq_sdk_float_button).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public MenuPresenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean onBackPressed() {
        // An open search is cleared and collapsed first, and that counts as handled.
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }
        return handleBackPress(true);
    }

    @Override
    public void onMenuRefreshRequested() {
        // Loads now only when resumed; otherwise onResume does it.
        if (isResumed()) {
            loadStore();
        } else {
            pendingLoad = true;
        }
    }

    @Override
    public void onMenuRefresh() {
        // Search is closed before the categories level is reloaded, so the menu shows again.
        clearSearchState();

        Fragment fragment = getCurrentFragment();
        if (fragment instanceof MenuCategoriesFragment) {
            ((MenuCategoriesFragment) fragment).loadMenu(false);
        }
    }

    private void onStoreRefreshed(StoreFullDto store) {
        applyStore(store);
        presenter.refresh();
    }

    private void onStoreRefreshError(Throwable throwable) {
        // Unlike onStoreLoadError, this does not switch to the error view. The current content
        // stays and only the label text changes.
        if (getView() == null)
            return;

        ErrorLogger.logException(throwable);
        errorLabel.setText(ErrorMessages.getErrorMessage(throwable, this).getMessage());
    }

    @Override
    public void onQuantityChanged(Integer quantity) {
        // The quantity is forwarded only to a visible MenuItemFragment found by its tag.
        Fragment fragment = findFragmentByTag("MenuItemFragment");
        if (fragment instanceof MenuItemFragment) {
            if (fragment.isVisible())
                ((MenuItemFragment) fragment).onQuantityChanged(quantity);
        }
    }

    @Override
    public void onChildBack() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment currentFragment = getCurrentFragment();
        // When an items-and-categories screen is current, only its cart is refreshed and nothing
        // is popped. Otherwise, during search, entries above the one named "MenuItemsFragment" are
        // popped and that entry is kept; outside search, a single entry is popped.
        if (currentFragment instanceof MenuItemsAndCategoriesFragment) {
            ((MenuItemsAndCategoriesFragment) currentFragment).updateCart(presenter.getState());
        } else {
            if (searchActive) {
                Fragment itemsFragment = fragmentManager.findFragmentByTag("MenuItemsFragment");
                if (itemsFragment != null) {
                    fragmentManager.popBackStack("MenuItemsFragment", 0);
                    ((MenuItemsFragment) itemsFragment).updateCart(presenter.getState());

                }
            } else {
                Fragment itemsWithCategoriesFragment = fragmentManager.findFragmentByTag("MenuItemsAndCategoriesFragment");
                if (itemsWithCategoriesFragment != null) {
                    fragmentManager.popBackStack();
                    ((MenuItemsAndCategoriesFragment) itemsWithCategoriesFragment).updateCart(presenter.getState());
                }
            }
        }

        // Runs whichever branch was taken above.
        getBaseActivity().onFragmentRemoved();

    }

    @Override
    public void openLink(String url) {
        Navigator.openLink(requireActivity(), null, url, false, vdId, false);
    }

    @Override
    public void openStore(String tenantId, String storeName) {
        // The tenant id and store name open in a web view through Navigator.
        Navigator.openWebView(requireActivity(), tenantId, storeName, false);
    }

    /** Closes the search, so the menu shows again. */
    private void clearSearchState() {
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    private void onTryAgainClick(View sender) {
        reload();
    }

    private static void invokeCallback(Action0 action, View view) {
        action.call();
    }
}
