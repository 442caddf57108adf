/*
 * Hosts the order flow in one fragment, acting as the view its presenter drives. onCreate reads
 * the launch arguments, may fill vdId from a venue cached per store, and builds the injected
 * presenter. onViewCreated binds the toolbar and loading views, registers for push status changes,
 * and starts the presenter only when no child screens exist yet. After that, presenter callbacks
 * swap child screens into the holder container, forward updates to the order child when it is
 * present, or open dialogs, bottom sheets and other activities. The toolbar, loading controller
 * and error label are set in onViewCreated, so view callbacks rely on that having run.
 */
package com.mirotra.customer.core.order.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mirotra.customer.core.base.activities.BaseNavigationActivity;
import com.mirotra.customer.core.base.fragments.BaseHolderFragment;
import com.mirotra.customer.core.browse.fragments.StoreMapFragment;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.helpers.DialogHelper;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.ContextMenuItem;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.models.CachedVenue;
import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.history.fragments.HistoryOrderDetailFragment;
import com.mirotra.customer.core.common.push.PushManager;
import com.mirotra.customer.core.common.utils.CollectionUtils;
import com.mirotra.customer.core.common.utils.DialogThemeHelper;
import com.mirotra.customer.core.order.dialogs.ChooserBottomSheetDialog;
import com.mirotra.customer.core.order.injection.components.DaggerOrderComponent;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.payment.fragments.PaymentInstrumentBottomSheet;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.store.fragments.MenuItemFragment;
import com.mirotra.customer.core.store.fragments.ModifiersFragment;
import com.mirotra.customer.core.store.fragments.ShoppingCartFragment;
import com.mirotra.customer.core.store.fragments.StoreInfoFragment;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import callbacks.ItemCallback;
import di.OrderModule;
import host.CartHost;
import modifieritems.ModifierSelection;
import rx.Single;
import storage.LocalStorage;
import store.StoreProvider;
import views.OrderHolderView;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class OrderHolderFragment extends BaseHolderFragment implements OrderHolderView, CartHost, StoreProvider, ModifiersFragment.Listener,
        PushManager.OrderStatusListener {
    /**
     * Also returned from getScreenName as this screen's name.
     */
    private static final String TAG = "OrderHolderFragment";

    /**
     * Switches the holder between its loading, content and error views; built in onViewCreated and
     * used by the show/hide loading callbacks and showLoadError.
     */
    private LoadingStateController loadingHelper;
    private TextView errorLabel;
    private Toolbar toolbar;

    /**
     * Comes from the vd_id argument or, when that is empty, from a venue cached for the store in
     * onCreate; it goes to the order module and to message dialogs.
     */
    private String vdId;
    /**
     * Read from the open_checkout argument; when true, onViewCreated hides the bottom navigation
     * and passes it to presenter.start.
     */
    private boolean openCheckout = false;
    /**
     * The value 0 selects the history path throughout this class; any other value gets the order
     * screen.
     */
    private int orderViewType;
    /** The store the store info shows, loaded once: one opened from the store choice, else the order's. */
    private Single<StoreFullDto> infoStore;

    @Inject
    OrderPresenter presenter;

    /**
     * Packs every parameter into the argument bundle under the keys onCreate and
     * showInitialContent read back; orderId, storeId and vdId may be null, since their readers
     * supply defaults.
     */
    public static OrderHolderFragment newInstance(String orderId, String storeId, int orderViewType, boolean repeatOrder, String vdId, boolean openCheckout) {
        Bundle arguments = new Bundle();
        arguments.putInt("layoutIdArg", R.layout.order_f_fragments_holder);
        arguments.putString("order_id", orderId);
        arguments.putString("store_id", storeId);
        arguments.putInt("orderViewType", orderViewType);
        arguments.putBoolean("repeat_order", repeatOrder);
        arguments.putString("vd_id", vdId);
        arguments.putBoolean("open_checkout", openCheckout);

        OrderHolderFragment fragment = new OrderHolderFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Unlike the branch in showInitialContent, this uses the parent fragment manager, so the
     * detail replaces what is in the parent's fragment_container rather than going into this
     * holder.
     */
    private void showOrderHistoryDetail(String orderId) {
        FragmentManager fm = getParentFragmentManager();

        Fragment oldHistoryOrderDetail = fm.findFragmentById(R.id.fragment_container);

        // The config flag picks which of the two detail classes is created;
        // findOrderHistoryDetailFragment applies the same choice when looking one up.
        boolean isNewHistory = Application.getInstance().getConfig().isNewHistoryEnabled();

        // Skipped when the parent's container already shows a fragment with this tag, so repeated
        // calls do not stack duplicate details on the back stack.
        if (oldHistoryOrderDetail == null || !"OrderHistoryDetailFragment".equals(oldHistoryOrderDetail.getTag())) {
            final Fragment fragmentHistory = isNewHistory ? OrderHistoryDetailFragment.Companion.newInstance(orderId) :
                    HistoryOrderDetailFragment.Companion.newInstance(orderId);

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment_container, fragmentHistory, "OrderHistoryDetailFragment");
            transaction.addToBackStack("OrderHistoryDetailFragment");
            transaction.commit();
        }
    }

    @Override
    public void showInitialContent() {
        if (!isFragmentReady()) return;

        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        String title = getString(R.string.orderDetailsTitle);
        // The numbered title is used only for the history view and only when an order_number long
        // was supplied; -1 marks its absence. Example: orderViewType 0 and order_number 57 give
        // the title formatted with 57, while orderViewType 1 keeps the generic title.
        boolean userIsOnHistory = args.getInt("orderViewType") == 0;
        long orderNumber = args.getLong("order_number", -1L);
        if(userIsOnHistory && orderNumber != -1) {
            title = getString(R.string.order_details_with_number, orderNumber);
        }
        setToolbarTitle(title);

        // storeId falls back to an empty string, but orderId may stay null; a null orderId makes
        // the third showFragment argument below true.
        String storeId = args.getString("store_id", "");
        String orderId = args.getString("order_id");
        boolean isNewHistory = Application.getInstance().getConfig().isNewHistoryEnabled();

        // With no current child, a history order's detail goes into the parent's container rather
        // than this fragment's own; any other order gets the order screen.
        Fragment orderFragment = getCurrentFragment();
        if (orderFragment == null && userIsOnHistory) {
            showOrderHistoryDetail(orderId);
        } else if (!(orderFragment instanceof OrderFragment)) {
            // Reached when some other child is current; an existing screen of the wanted kind is
            // brought back rather than created again.
            if (userIsOnHistory) {
                Fragment oldHistoryOrderDetail = findOrderHistoryDetailFragment();
                if (oldHistoryOrderDetail == null) {
                    final Fragment fragmentHistory = isNewHistory ?
                            OrderHistoryDetailFragment.Companion.newInstance(orderId) :
                            HistoryOrderDetailFragment.Companion.newInstance(orderId);

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.replace(R.id.fragmentHolder, fragmentHistory, "OrderHistoryDetailFragment");
                    transaction.addToBackStack("OrderHistoryDetailFragment");
                    transaction.commit();
                } else {
                    // popBackStack with flag 0 removes only the entries above the named one,
                    // leaving the detail itself on top.
                    getChildFragmentManager().popBackStack("OrderHistoryDetailFragment", 0);
                }
            } else {
                if(findOrderFragment() == null) {
                    // OrderFragment is built from the store id alone; the order id only decides
                    // the third argument.
                    showFragment(OrderFragment.newInstanceForStore(storeId, false), "OrderFragment", orderId == null);
                } else {
                    getChildFragmentManager().popBackStack("OrderFragment", 0);
                }
            }
        }

        // Content is shown on every path that gets here, including when the detail went into the
        // parent's container.
        loadingHelper.showContent();
    }

    private void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Returns null both when no fragment has the tag and when the tagged fragment is of another
     * class; the forwarding callbacks below rely on that null check.
     */
    private OrderFragment findOrderFragment() {
        Fragment fragment = findFragmentByTag("OrderFragment");
        return fragment instanceof OrderFragment ? (OrderFragment)fragment : null;
    }

    /**
     * A tagged detail of the class the config flag does not select counts as absent, so
     * showInitialContent then creates a fresh one of the selected class.
     */
    private Fragment findOrderHistoryDetailFragment() {
        Fragment fragment = null;
        boolean isNewHistory = Application.getInstance().getConfig().isNewHistoryEnabled();
        Fragment orderFragment = findFragmentByTag("OrderHistoryDetailFragment");
        if (orderFragment != null) {
            if (isNewHistory && orderFragment instanceof OrderHistoryDetailFragment) {
                fragment = orderFragment;
            } else if (!isNewHistory && orderFragment instanceof HistoryOrderDetailFragment) {
                fragment = orderFragment;
            }
        }
        return fragment;
    }

    @Override
    public void showOrderTotal(OrderVo order) {
        // This and the next several callbacks pass presenter updates to the order child; when that
        // child is not found the update is dropped.
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.showOrderTotal(order);
        }
    }

    @Override
    public void setRefreshing(boolean state) {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.setRefreshing(state);
        }
    }

    @Override
    public void setEditable(boolean value) {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.setEditable(value);
        }
    }

    @Override
    public void showProceedButton() {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.showProceedButton();
        }
    }

    @Override
    public void replaceFragment(Fragment fragment) {
        // Goes through the activity's fragment manager and its fragment_container, not this
        // holder; the four animations cover enter, exit, pop-enter and pop-exit, and the unnamed
        // back stack entry lets back return to the previous screen.
        FragmentManager fm = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void refreshOrders() {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.refreshOrders();
        }
    }

    @Override
    public void onHistoryOrderUpdated(HistoryOrderVo order) {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.onHistoryOrderUpdated(order);
        }
    }

    @Override
    public void onHistoryOrderSelected(HistoryOrderVo order) {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.updateHistoryOrder(order);
        }
    }

    @Override
    public void onOrderUpdated(OrderVo updatedOrder) {
        // LocalStorage is cleared before either child is refreshed.
        LocalStorage.clear();
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.refreshContent();
        }

        // The checkout screen receives the updated order only when it is the current child.
        Fragment checkoutFragment = getCurrentFragment();
        if (checkoutFragment instanceof CheckoutFragment) {
            ((CheckoutFragment) checkoutFragment).refreshOrder(updatedOrder);
        }
    }

    public void setToolbarTitleRes(int resId) {
        toolbar.setTitle(resId);
    }

    /**
     * Any earlier end view is removed first, so the toolbar area holds exactly this one view,
     * sized to wrap its content and pinned to the end and top.
     */
    public void setToolbarEndView(ImageView view) {
        ViewGroup endViewGroup = this.toolbar.findViewById(R.id.toolbarArea);
        endViewGroup.removeAllViews();
        endViewGroup.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        endViewGroup.addView(view);
    }

    /** Back on the order screen, the toolbar loses the end views other screens put there. */
    public void updateToolbar() {
        clearToolbarViews();
    }

    public void clearToolbarViews() {
        ViewGroup endViewGroup = this.toolbar.findViewById(R.id.toolbarArea);
        endViewGroup.removeAllViews();
    }

    @Override
    public void showMenuFragment() {
        // Returns when the fragment is not attached to a host, since the child manager is not
        // usable then.
        if (getHost() == null) {
            return;
        }
        // The cart replaces the holder's content without a back stack entry; its tag is
        // AppScreen.MENU.tag, the same one handleBackPress uses to show it again.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.fragmentHolder, ShoppingCartFragment.newInstance(), AppScreen.MENU.tag)
            .commit();

        loadingHelper.showContent();
    }

    @Override
    public void showTableOrder(Integer partySize, String storeId) {
        showFragment(EditPointsAmountFragment.newInstance(partySize, storeId), "EditPointsAmountFragment", true);
    }

    @Override
    public void showOrderSummary(OrderDto tableOrder, StoreFullDto store) {
        showFragment(OrderSummaryFragment.newInstance(tableOrder, store), "OrderSummaryFragment", true);
    }

    @Override
    public void hideLoadingUi() {
        loadingHelper.showContent();
    }

    @Override
    public void showLoadingUi() {
        loadingHelper.showLoading();
    }

    @Override
    public void showOrderDetails() {
        showFragment(CheckoutFragment.newInstance(), "CheckoutFragment", true);
    }

    @Override
    public void showPaymentInstrumentPicker() {
        PaymentInstrumentBottomSheet.newInstance().show(getChildFragmentManager(), "PaymentInstrumentBottomSheet");
    }

    @Override
    public void showPromoCodes(List<String> promoCodes, boolean isReadOnly) {
        // Same reuse pattern as the map below: an existing promo code list is brought back by
        // popping to it, otherwise a new one is pushed.
        if (findFragmentByTag("PromoCodesListFragment") != null) {
            getChildFragmentManager().popBackStack("PromoCodesListFragment", 0);
        } else {
            showFragment(PromoCodesListFragment.newInstance(promoCodes, isReadOnly), "PromoCodesListFragment", true);
        }
    }

    @Override
    public void showEditNotes(String orderId, String initialNotes, boolean isFirst) {
        // Both notes callbacks share the EditNotesFragment tag; the order notes variant passes no
        // order id.
        showFragment(EditNotesFragment.newInstance(initialNotes, isFirst, orderId), "EditNotesFragment", true);
    }

    @Override
    public void showOrderNotes(String notes, boolean isFirst) {
        showFragment(EditNotesFragment.newInstance(notes, isFirst, null), "EditNotesFragment", true);
    }

    @Override
    public void showEditOrderTime(Date orderDate, String title, boolean preventAsap) {
        // Shown under this tag so that closeEditor can find and dismiss it.
        EditOrderTimeBottomSheet
                .newInstance(orderDate, title, preventAsap)
                .show(getChildFragmentManager(), "EditOrderTimeBottomSheet");
    }

    @Override
    public void showStoreListOnMap(Address address) {
        // Tracked on every request, including when an existing map is reused.
        AnalyticsTracker.trackStoreMapOpened();
        Fragment mapFragment = findFragmentByTag("StoreListOnMapFragment");
        if (mapFragment != null) {
            getChildFragmentManager().popBackStack("StoreListOnMapFragment", 0);
        } else {
            showFragment(StoreMapFragment.newInstance(), "StoreListOnMapFragment", true);
        }
    }

    @Override
    public void showScheduleFragment(String orderType, String reservationId, Date reservationTime) {
        showFragment(StoreListSelectionFragment.newInstance(orderType, reservationId, reservationTime), "StoreListSelectionFragment", true);
    }

    @Override
    public void showWebPage(String url, String title) {
        Navigator.openWebPage(getActivity(), url, "", true);
    }

    @Override
    public void showErrorMessages(List<ContextMenuItem> items) {
        showDialog(DialogHelper.createContextMenuDialog(items, getContext()));
    }

    @Override
    public void showErrorAlert(String message, boolean userError) {
        Navigator.showErrorDialog(getActivity(), message, userError);
    }

    @Override
    public void showPromoCodeAdd() {
        // Other screens' toolbar end views are removed and the title replaced before the add promo
        // code screen opens.
        clearToolbarViews();
        setToolbarTitleRes(R.string.promo_code_add_title);
        showFragment(AddPromoCodeFragment.newInstance(), "AddPromoCodeFragment", true);
    }

    @Override
    public void addMenuItemToCart(MenuItemVo menuItem, BigDecimal quantity, ItemCallback callback, String adultInUber, String clientUberId) {
        // Adding to the cart is left to the presenter together with the caller's callback.
        presenter.addMenuItem(menuItem, quantity, callback, adultInUber, clientUberId);
    }

    @Override
    public void showFloorPlan(String storeId, boolean hasPartySize) {
        showFragment(FloorPlanFragment.newInstance(storeId, hasPartySize), "FloorPlanFragment", true);
    }

    @Override
    public void showPointsFragment(Integer partySize) {
        showFragment(EditPartySizeFragment.newInstance(partySize), "EditPartySizeFragment", true);
    }

    @Override
    public void showStoreClosed(StoreFullDto venue) {
        // The dialog title is formatted with the name resource of the venue's type.
        showDialog(DialogHelper.createStoreClosedDialog(this, getString(R.string.store_with_type_closed_title, getString(venue.type.getNameRes())), getString(R.string.store_with_type_closed_details)));
    }

    @Override
    public void handleBackPress() {
        Fragment currentFragment = getCurrentFragment();
        // Leaving the table editor first makes the floor plan, if present, refresh its reservation
        // date.
        if (currentFragment instanceof EditTableFragment) {
            Fragment floorPlanFragment = findFragmentByTag("FloorPlanFragment");
            if (floorPlanFragment instanceof FloorPlanFragment) {
                ((FloorPlanFragment) floorPlanFragment).refreshReservationDate();
            }
        }

        Fragment fragmentModifier = findFragmentByTag("MenuItemFragment");

        // While the MenuItemFragment is visible, back does not reach the activity: with the cart
        // current it shows a fresh cart, and otherwise nothing happens. In every other case the
        // activity handles back.
        if (fragmentModifier != null && fragmentModifier.isVisible()) {
            if (currentFragment instanceof ShoppingCartFragment) {
                showFragment(ShoppingCartFragment.newInstance(), AppScreen.MENU.tag, false);
            }
        } else {
            requireActivity().onBackPressed();
        }
    }

    @Override
    public void showHelpScreen() {
        Navigator.openHelp(getActivity());
    }

    @Override
    public void showPrivacyPolicy() {
        showDialog(DialogHelper.createInfoDialog(requireContext(),
                getString(R.string.legal_privacy_policy_title),
                getString(R.string.legal_privacy_policy_alert_dialog),
                null));
    }

    @Override
    public void showNetworkError(Throwable e) {
        showDialog(ErrorMessages.createErrorDialog(e, this));
    }

    @Override
    public void showLoadError(Throwable error) {
        loadingHelper.showError();
        errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
    }

    @Override
    public OrderPresenter getPresenter() {
        return presenter;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A successful login reloads the stores.
        if (requestCode == RequestCodes.LOGIN_REQUEST && resultCode == Activity.RESULT_OK) {
            presenter.reloadStores();
        }

        // A successful result for request code 4000 is passed on to the verify contact dialog when
        // it exists; this happens before the presenter check below.
        if (requestCode == 4000 && resultCode == Activity.RESULT_OK) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag("VerifyContactFragment");
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, intent);
            }
        }

        // Nothing below runs without a presenter or without RESULT_OK, so cancelled results reach
        // only the two checks above.
        OrderPresenter presenter = this.presenter;
        if(presenter == null) {
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == RequestCodes.ADDRESS_REQUEST) {
            // The result carries the address under extra_profile_address; a missing extra is
            // treated as cancellation.
            Address address = intent.getParcelableExtra("extra_profile_address");

            if(address == null) {
                presenter.onAddressCancelled();
            } else {
                presenter.onAddressSelected(address);
            }
        } else if (requestCode == RequestCodes.PAYMENT_REQUEST) {
            // Only a successful return from payment reaches the presenter.
            presenter.onPaymentReturned();
        }
    }

    @Override
    public void startPaymentActivity(String orderId, PaymentInstrument paymentInstrument) {
        // Does nothing without a base activity; otherwise it starts the payment screen and then
        // finishes the current screen through the base activity.
        BaseNavigationActivity baseActivity = getBaseActivity();
        if (baseActivity == null) {
            return;
        }
        Intent paymentIntent = Navigator.createPaymentIntent(baseActivity, orderId, paymentInstrument);
        startActivity(paymentIntent);
        baseActivity.finishScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an argument bundle these stay null or false, and orderViewType keeps its field
        // default 0, which the rest of the class treats as the history view; a bundle lacking the
        // key gives 1.
        String orderId = null;
        String storeId = null;
        boolean cameFromOrderHistory = false;

        Bundle args = getArguments();
        if (args != null) {
            orderId = args.getString("order_id", null);
            storeId = args.getString("store_id", null);
            orderViewType = args.getInt("orderViewType", 1);
            // The repeat_order flag reaches the order module as cameFromOrderHistory.
            cameFromOrderHistory = args.getBoolean("repeat_order", false);
            vdId = args.getString("vd_id", null);
            openCheckout = args.getBoolean("open_checkout", false);
        }

        // Reuse a venue id cached for this store if it was saved less than 24 hours ago
        if (CollectionUtils.isEmpty(this.vdId) && !CollectionUtils.isEmpty(storeId)) {
            SharedPreferences sharedPreferences = LocalStorage.getPreferences();
            String savedStoreStr = sharedPreferences.getString(storeId, "");
            if (!CollectionUtils.isEmpty(savedStoreStr)) {
                CachedVenue venue = JsonUtils.fromJson(savedStoreStr, CachedVenue.class);
                Date now = new Date();
                // Both times are truncated to whole hours since the epoch before comparing.
                // Example: saved at 10:59 (hour H), the entry is still used at 09:59 the next day
                // (H+23) but not at 10:00 (H+24, since H+24 > H+24 is false), so it can expire up
                // to an hour short of a full day.
                long currentTime = TimeUnit.MILLISECONDS.toHours(now.getTime());
                if (TimeUnit.MILLISECONDS.toHours(venue.getSavedAt().getTime()) + 24 > currentTime) {
                    vdId = venue.getVdId();
                } else {
                    // An expired entry clears LocalStorage and leaves vdId empty.
                    LocalStorage.clear();
                }
            }
        }

        // The presenter is injected here, before onViewCreated calls it; the module receives
        // orderViewType == 0 as its history flag and the vdId found above.
        DaggerOrderComponent.builder()
                .application(Application.getInstance())
                .orderModule(new OrderModule(this, orderId, storeId, orderViewType == 0, cameFromOrderHistory, vdId))
                .build()
                .inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.app_toolbar);
        errorLabel = view.findViewById(R.id.error_label);

        // The additional checkout loading view is handed to the same controller as the holder's
        // loading, content and error views.
        loadingHelper = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.holder_loadingUi))
                .contentView(view.findViewById(R.id.fragmentHolder))
                .errorView(view.findViewById(R.id.holder_errorUi))
                .additionalView(view.findViewById(R.id.order_checkoutLoadingUi))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        getBaseActivity().setupToolbar(toolbar);
        // Registered with the view's lifetime and removed in onDestroyView; onOrderStatusChanged
        // still checks readiness before acting.
        PushManager.getInstance().addListener(this);

        if (openCheckout) {
            getBaseActivity().hideBottomNavigation();
        }

        requireActivity().setTitle(R.string.shopping_cart);

        // The presenter starts only when the child manager has no fragments, as on first creation;
        // when children are restored it is not started again.
        if (getChildFragmentManager().getFragments().isEmpty()) {
            presenter.start(openCheckout);
            return;
        }

        // With restored children, back navigation is shown unless the cart is the current screen.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof ShoppingCartFragment) {
            return;
        }
        getBaseActivity().showBackNavigation();
    }

    @Override
    public void onDestroyView() {
        PushManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void showErrorToast(String errorText) {
        // Null or empty text shows nothing; otherwise a message dialog opens with vdId passed
        // along.
        if (!CollectionUtils.isEmpty(errorText)) {
            Activity activity = requireActivity();
            Navigator.showMessageDialog(activity, null, errorText, true, vdId, false);
        }
    }

    @Override
    public void showMenuItemModifiers(OrderItem orderItem, StoreFullDto storeFullDto, MenuItemDto selectedMenuItem) {
        // On phones the modifiers open as a pushed screen built from the menu item serialized to
        // JSON, the store currency and the line's weight; on tablets a MenuItemFragment is added
        // with no container, under the tag handleBackPress checks.
        if (!DialogThemeHelper.isTablet()) {
            String menuJson = JsonUtils.getGson().toJson(selectedMenuItem);
            String currency = storeFullDto.tenant.currency;
            showFragment(ModifiersFragment.newInstance(menuJson, currency, orderItem.weight, orderItem), "ModifiersFragment", true);
        } else {
            String menuJson = JsonUtils.getGson().toJson(selectedMenuItem);
            MenuItemFragment fragment = MenuItemFragment.newInstance(menuJson, storeFullDto, orderItem, null);
            getChildFragmentManager().beginTransaction().add(fragment, "MenuItemFragment").commit();
        }
    }

    /** The edited cart line takes the options chosen; back on the cart, it shows them. */
    @Override
    public void onItemOrdered(MenuItemVo menuItem, BigDecimal quantity, ModifierSelection options, String comment, String orderItemId) {
        presenter.updateItem(orderItemId, options);
        // Only on tablets does the cart come back here; on phones the screen is not switched at
        // this point.
        if (DialogThemeHelper.isTablet()) {
            showMenuFragment();
        }
    }

    @Override
    public void showTipDialog(String notes) {
        showFragment(EditThirdPartyPointsFragment.newInstance(notes), "EditThirdPartyPointsFragment", true);
    }

    @Override
    public void showChangeFrom(BigDecimal changeFrom) {
        showFragment(EditChangeFromFragment.newInstance(changeFrom), "EditChangeFromFragment", true);
    }

    @Override
    public void closeEditor() {
        Fragment timeSheet = findFragmentByTag("EditOrderTimeBottomSheet");
        // With no time sheet open, closing an editor pops the top child screen.
        if (timeSheet != null) {
            // the order stays on screen under the sheet: it is priced again here
            ((EditOrderTimeBottomSheet) timeSheet).dismiss();
            // When the floor plan is current, only its reservation date is refreshed instead of
            // the orders.
            Fragment floorPlan = getCurrentFragment();
            if (floorPlan instanceof FloorPlanFragment) {
                ((FloorPlanFragment) floorPlan).refreshReservationDate();
            } else {
                refreshOrders();
            }
        } else {
            getChildFragmentManager().popBackStack();
        }
    }

    @Override
    public void showChooserDialog(List<ChooserItem> list) {
        // Shown in the fragment manager this fragment belongs to, not its child manager.
        ChooserBottomSheetDialog.newInstance(list).show(requireFragmentManager(), "ChooserBottomSheetDialog");
    }

    @Override
    public void showSystemMessage() {
        Navigator.openSystemSettings(getActivity());
    }

    @Override
    public void showStoreDetails(String storeId) {
        // cache turns the lookup into one shared result, so the toolbar subscription here and
        // StoreInfoFragment through observeStore get the same store without fetching it twice.
        infoStore = Application.getInstance().getStoreRepository().getStore(storeId).toObservable().cache().toSingle();
        clearToolbarViews();
        // The toolbar takes the store's name once it arrives; errors are only logged, and the
        // subscription is added through addSubscription.
        addSubscription(infoStore.subscribe(store -> setToolbarTitle(store.name), ErrorLogger::log));
        showFragment(StoreInfoFragment.newInstance(), "StoreInfoFragment", true);
    }

    /** The store for the store info screen. */
    @Override
    public Single<StoreFullDto> observeStore() {
        // Without a store chosen through showStoreDetails, each call starts a fresh lookup of the
        // presenter's store id.
        return infoStore != null ? infoStore : Application.getInstance().getStoreRepository().getStore(presenter.getStoreId());
    }

    @Override
    public void showAddAddress(AddNewAddressParams params) {
        Navigator.openAddAddress(getHostActivity(), params);
    }

    /** The order screen asks for the code and places the order once it is confirmed. */
    @Override
    public void showVerifyContact() {
        OrderFragment orderFragment = findOrderFragment();
        if (orderFragment != null) {
            orderFragment.showVerifyContact();
            return;
        }
        // Used only when no order screen is present; the dialog is registered through
        // registerDialog after it is shown.
        VerifyContactFragment verifyContactFragment = VerifyContactFragment.newInstance(false, true);
        verifyContactFragment.show(getChildFragmentManager(), "VerifyContactFragment");
        registerDialog(verifyContactFragment);
    }

    @Override
    public void onOrderStatusChanged(OrderStatusChangedPayload payload) {
        // Status pushes that arrive while the fragment is not ready are ignored; otherwise the
        // presenter receives the order id.
        if (isFragmentReady()) {
            presenter.onOrderChanged(payload.orderId);
        }
    }

    @Override
    public void openHistory() {
        Navigator.openScreen(getActivity(), AppScreen.HISTORY);
    }
}
