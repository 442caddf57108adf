/*
 * Drives the cart and order screens for one store through OrderHolderView, switching between a
 * local draft kept per store in OrderModel and a placed order fetched from the API by id. A draft
 * is edited locally and priced by calculateOrder whenever observeOrderData runs. startPayment then
 * places it, which clears the draft and turns the presenter into one tracking the placed order.
 * The mutable orderId, storeId and repeatOrderId decide every later branch. The order field holds
 * the last loaded result, which the read-only views, the editors and payment read.
 */
package com.mirotra.customer.core.order.presenters;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.auth.AuthState;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.order.activities.OrderReviewActivity;
import com.mirotra.customer.core.common.network.dtos.FloorPlanDto;
import com.mirotra.customer.core.common.network.dtos.TableDto;
import com.mirotra.customer.core.order.fragments.AddPromoCodeFragment;
import com.mirotra.customer.core.order.fragments.FloorPlanFragment;
import com.mirotra.customer.core.order.fragments.StoreListSelectionFragment;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;
import com.mirotra.customer.core.order.network.dtos.ReservationDto;
import com.mirotra.customer.core.order.fragments.PromoCodesListFragment;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderSummary;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.order.vo.ShortHistoryOrderVo;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.injection.presenter.MenuPresenter;
import com.mirotra.customer.core.store.network.dtos.TenantFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.util.ArrayList;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import callbacks.ItemCallback;
import kh.MenuRepository;
import modifieritems.ModifierSelection;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;
import views.OrderHolderView;

/**
 * The customer's order at one store, from the draft in the cart to the placed order and its
 * payment. Without an order id it works on the store's draft; with one, on that placed order.
 */
public class OrderPresenter implements PromoCodesListFragment.PromoCodesListener, FloorPlanFragment.FloorPlanHost,
        StoreListSelectionFragment.StoreSelectionListener {

    private final OrderHolderView view;
    private final OrderModel orderModel;
    private final ApiClient api;
    /**
     * Null while working on a draft; set after placement and cleared when a repeated order becomes
     * the draft, which switches observeOrderData's branch.
     */
    private String orderId;
    /**
     * Key of the draft in OrderModel; it changes when a repeated order or a store switch moves the
     * draft.
     */
    private String storeId;
    /** The placed order whose items become a new draft on the next load. */
    private String repeatOrderId;
    /** The last order loaded: the priced draft or the placed order. */
    private OrderDto order;
    /**
     * The summary the checkout screen shows; getOrderSingle builds it lazily unless start or a
     * placement has already set it.
     */
    private Single<OrderSummary> checkoutOrder;
    /**
     * True only while placeOrder is in flight; copied into each OrderVo so the button can show the
     * placing state.
     */
    private boolean paymentInProgress;
    /**
     * Set by registerListener and used by addPromoCode, which relies on it having been registered
     * first.
     */
    private AddPromoCodeFragment.Listener promoCodeListener;
    /** The address stores are looked for around; none at first. */
    private final BehaviorSubject<Address> storeLocation = BehaviorSubject.create((Address) null);

    /**
     * With repeatOrder, the given orderId is also remembered as the order to copy, so the first
     * load repeats it instead of showing it.
     */
    public OrderPresenter(OrderHolderView view, String orderId, String storeId, boolean repeatOrder,
                          OrderModel orderModel, ApiClient api) {
        this.view = view;
        this.orderId = orderId;
        this.storeId = storeId;
        this.repeatOrderId = repeatOrder ? orderId : null;
        this.orderModel = orderModel;
        this.api = api;
    }

    /** Shows the cart of the store's draft, the placed order, or (openCheckout) its checkout. */
    public void start(boolean openCheckout) {
        // For checkout of a placed order, the summary Single is prepared here before the details
        // screen asks getOrderSingle for it.
        if (openCheckout && orderId != null) {
            checkoutOrder = api.getOrder(orderId).map(ShortHistoryOrderVo::new);
            view.showOrderDetails();
        } else if (orderId != null) {
            view.showInitialContent();
        } else {
            view.showMenuFragment();
        }
    }

    /** Drafts are kept per store. */
    public String getClientId() {
        return storeId;
    }

    public String getStoreId() {
        return storeId;
    }

    /** Whether the store's chain keeps its menu on a web page, which the cart then links to. */
    public boolean usesWebMenu() {
        OrderDto draft = orderModel.findDraft(storeId);
        // Every link from draft to tenant is null-checked, so a missing draft, or one whose store
        // was dropped, reads as false.
        return draft != null && draft.store != null && draft.store.tenant != null && draft.store.tenant.webMenuUrl != null;
    }

    /** From the cart to the order, once the customer is signed in. */
    public void proceed() {
        // Guests are sent to login and nothing else happens here.
        if (!AuthState.isLoggedIn()) {
            Navigator.openLogin((FragmentActivity) Application.getInstance().getCurrentActivity());
            return;
        }
        view.showInitialContent();
    }

    /** After signing in the cart is shown again, now with the way on. */
    public void reloadStores() {
        view.showMenuFragment();
    }

    /** To the store's menu. */
    public void browseMenu() {
        Navigator.openScreen(Application.getInstance().getCurrentActivity(), AppScreen.MENU);
    }

    /** Opens the item sheet on the cart line, with its item from the store's menu. */
    public void editItem(OrderItem item, TenantFullDto tenant) {
        // The store handed to the sheet comes from the saved draft, read before the menu lookup,
        // so a draft must exist for this store.
        StoreFullDto store = orderModel.findDraft(storeId).store;
        // The sheet opens only once the menu item is found; a failed lookup shows a network error
        // instead.
        MenuRepository.getInstance().findItem(storeId, item.menuItemId)
                .subscribe(menuItem -> view.showMenuItemModifiers(item, store, menuItem), view::showNetworkError);
    }

    /** The item goes into the draft as a new line; the cart shows it and the callback hears it. */
    public void addMenuItem(MenuItemVo menuItem, BigDecimal quantity, ItemCallback callback, String adultInUber, String clientUberId) {
        // The new line is appended, never merged with an existing line for the same menu item.
        OrderDto draft = draft();
        draft.orderItems.add(MenuPresenter.newLine(menuItem, quantity));
        orderModel.saveDraft(draft);
        view.showMenuFragment();
        // The callback runs only after the draft is saved and the cart is shown again.
        callback.onItemAdded();
    }

    /** The draft's line takes the options chosen on the item sheet. */
    public void updateItem(String orderItemId, ModifierSelection options) {
        OrderDto draft = orderModel.findDraft(storeId);
        for (OrderItem line : draft.orderItems) {
            // Every line with that id takes the options; the draft is saved whether or not any
            // line matched.
            if (line.orderItemId.equals(orderItemId)) {
                line.commonModifiers = options.common;
                line.relatedModifiers = options.related;
            }
        }
        orderModel.saveDraft(draft);
    }

    public void removeItem(OrderItem item) {
        OrderDto draft = orderModel.findDraft(storeId);
        // Without a draft, nothing changes and the cart is not shown again.
        if (draft == null) {
            return;
        }
        if (draft.orderItems != null) {
            // OrderItem does not override equals, so only the same instance is removed, from
            // whichever list holds it.
            draft.orderItems.remove(item);
        }
        if (draft.unavailableOrderItems != null) {
            draft.unavailableOrderItems.remove(item);
        }
        orderModel.saveDraft(draft);
        view.showMenuFragment();
    }

    /**
     * The order to show: the draft priced by the server (OrderVo), the placed order
     * (HistoryOrderVo), or nothing while a repeated order becomes the cart's draft.
     */
    public Observable<Object> observeOrderData() {
        // A pending repeat takes priority; its id is cleared before the call so that a later load
        // does not repeat the order again.
        if (repeatOrderId != null) {
            String repeated = repeatOrderId;
            repeatOrderId = null;
            // On success the returned draft is saved, the presenter moves to its store with no
            // order id, and the cart is shown. ignoreElements then lets the stream complete
            // without emitting a value.
            return api.repeatOrder(repeated).doOnSuccess(draft -> {
                orderModel.saveDraft(draft);
                storeId = draft.getStoreId();
                orderId = null;
                view.showMenuFragment();
            }).toObservable().ignoreElements().cast(Object.class);
        }
        // A placed order is mapped to HistoryOrderVo as loaded, and the loaded copy becomes order.
        if (orderId != null) {
            return api.getOrder(orderId).map(placed -> {
                order = placed;
                orderModel.onOrderLoaded(placed);
                return (Object) new HistoryOrderVo(placed);
            }).toObservable();
        }
        OrderDto draft = orderModel.findDraft(storeId);
        // With no saved draft, an empty one for this store is priced, so the screen still receives
        // an OrderVo.
        if (draft == null) {
            draft = new OrderDto();
            draft.storeId = storeId;
        }
        // sent is the effectively final alias the lambda needs, since draft may be reassigned
        // above.
        OrderDto sent = draft;
        return api.calculateOrder(draft).map(priced -> {
            // Lines the server reports as unavailable are moved in the saved draft before the
            // priced copy is kept.
            markUnavailable(sent, priced);
            // The draft's chosen time overwrites the priced one, so null, meaning as soon as
            // possible, stays null whatever the server returned.
            priced.orderTime = sent.orderTime;
            order = priced;
            // The paymentInProgress value at mapping time is captured into the OrderVo.
            return (Object) new OrderVo(priced, paymentInProgress);
        }).toObservable();
    }

    /** The draft's items the store no longer sells move to its unavailable ones. */
    private void markUnavailable(OrderDto draft, OrderDto priced) {
        // Nothing happens unless the server listed unavailable items and the draft has lines to
        // compare.
        if (priced.unavailableOrderItems == null || priced.unavailableOrderItems.isEmpty() || draft.orderItems == null) {
            return;
        }
        for (OrderItem gone : priced.unavailableOrderItems) {
            // A copy is iterated so lines can be removed from the draft inside the loop. Every
            // line with a matching menu item id moves: two lines of the same item both move when
            // it is listed once.
            for (OrderItem item : new ArrayList<>(draft.orderItems)) {
                if (item.menuItemId.equals(gone.menuItemId)) {
                    draft.orderItems.remove(item);
                    if (draft.unavailableOrderItems == null) {
                        draft.unavailableOrderItems = new ArrayList<>();
                    }
                    draft.unavailableOrderItems.add(item);
                }
            }
        }
        // The draft is saved even when no line matched.
        orderModel.saveDraft(draft);
    }

    public void reloadOrder() {
        view.refreshOrders();
    }

    /** Nothing left to order: back to the cart, which says so. */
    public void onOrderEmpty() {
        view.showMenuFragment();
    }

    public boolean isPaymentInProgress() {
        return paymentInProgress;
    }

    public void leaveReview(boolean fromOrder) {
        Activity activity = Application.getInstance().getCurrentActivity();
        activity.startActivity(OrderReviewActivity.createIntent(activity, orderId, true));
    }

    /** Places the draft; a placed order goes on to payment. */
    public void startPayment() {
        // A placed order skips placement and goes straight to choosing how to pay.
        if (orderId != null) {
            pay();
            return;
        }
        OrderDto draft = orderModel.findDraft(storeId);
        if (draft == null) {
            return;
        }
        // The flag is set before loading starts, so an OrderVo built during placement reports
        // IN_PROGRESS.
        paymentInProgress = true;
        view.showLoadingUi();
        api.placeOrder(draft).subscribe(placed -> {
            paymentInProgress = false;
            // The draft is cleared and the presenter switches to the placed order. Later calls
            // therefore take the placed-order branches, and checkout shows the placed order
            // without a fetch.
            orderModel.clearDraft(storeId);
            orderModel.onOrderLoaded(placed);
            order = placed;
            orderId = placed.orderId;
            checkoutOrder = Single.just(new OrderVo(placed, false));
            view.hideLoadingUi();
            view.showOrderDetails();
        }, e -> {
            paymentInProgress = false;
            view.hideLoadingUi();
            // Known server codes get their own screens. A closed store is shown with the store of
            // the last loaded order, and an unverified contact is asked to verify. Anything else
            // is a network error.
            if (e instanceof PosErrorContainer && ((PosErrorContainer) e).hasError(ErrorCode.STORE_CLOSED)) {
                view.showStoreClosed(order.store);
            } else if (e instanceof PosErrorContainer && ((PosErrorContainer) e).hasError(ErrorCode.CONTACT_NOT_VERIFIED)) {
                view.showVerifyContact();
            } else {
                view.showNetworkError(e);
            }
        });
    }

    public void onContactNotVerified() {
        view.showErrorToast(Application.getInstance().getString(R.string.order_contact_not_verified));
    }

    public Single<OrderSummary> getOrderSingle() {
        // Built once and then reused, so later calls return the same Single.
        if (checkoutOrder == null) {
            checkoutOrder = api.getOrder(orderId).map(ShortHistoryOrderVo::new);
        }
        return checkoutOrder;
    }

    public void onError(Throwable error) {
        view.showLoadError(error);
    }

    /** Pays the placed order: online through a payment instrument, else at the store. */
    public void pay() {
        // Without a loaded order, its store, or online payment at that store, the history opens
        // instead of the picker.
        if (order == null || order.store == null || !order.store.isOnlinePaymentAvailable()) {
            view.openHistory();
            return;
        }
        view.showPaymentInstrumentPicker();
    }

    public List<PaymentInstrument> getPaymentInstruments() {
        // Always two choices: a card instrument labelled from resources, and one of UNKNOWN type
        // with no label. onPaymentInstrumentSelected tells them apart with isOnlinePayment.
        return Arrays.asList(
                PaymentInstrument.createGeideaInstrument(Application.getInstance().getString(R.string.payment_type_card)),
                PaymentInstrument.createWithType(OrderDto.PaymentType.UNKNOWN, null));
    }

    public void onPaymentInstrumentSelected(PaymentInstrument instrument) {
        if (instrument.isOnlinePayment()) {
            view.startPaymentActivity(orderId, instrument);
        } else {
            view.openHistory();
        }
    }

    public void onPaymentReturned() {
        // Returning from payment reloads this order so its new payment state shows.
        onOrderChanged(orderId);
    }

    /** The placed order changed at the server: the screens showing it show its new state. */
    public void onOrderChanged(String changedOrderId) {
        // Changes to other orders, or any that arrive while working on a draft, are ignored.
        if (orderId != null && orderId.equals(changedOrderId)) {
            api.getOrder(orderId).subscribe(changed -> {
                order = changed;
                orderModel.onOrderLoaded(changed);
                view.onOrderUpdated(new OrderVo(changed, false));
            }, view::showNetworkError);
        }
    }

    /** Cancels the placed order, then shows it again. */
    public void cancelOrder() {
        // Uses the loaded order's id, so an order must have been loaded first. The cancelled copy
        // goes to OrderModel, and the screens refresh; this presenter's order field is not
        // replaced.
        api.cancelOrder(order.orderId).subscribe(cancelled -> {
            orderModel.onOrderLoaded(cancelled);
            view.refreshOrders();
        }, view::showNetworkError);
    }

    /** The order's items become the store's new draft, unless the store has an open order. */
    public void repeatOrder(HistoryOrderVo historyOrder) {
        // Only the id is recorded; the copy itself happens on the next observeOrderData.
        repeatOrderId = historyOrder.orderId;
        view.refreshOrders();
    }

    public void openOrderHistory() {
        view.openHistory();
    }

    // The draft's details. Each opens its editor on the order screen; a value saved there goes
    // into the draft, which the order screen sends to the server to price when it shows again.

    private OrderDto draft() {
        return orderModel.findDraft(storeId);
    }

    /**
     * Every setter below passes through here: the change is applied and saved only when a draft
     * exists, but the editor closes either way.
     */
    private void saveDetails(Action1<OrderDto> change) {
        OrderDto draft = draft();
        if (draft != null) {
            change.call(draft);
            orderModel.saveDraft(draft);
        }
        view.closeEditor();
    }

    public void editPartySize() {
        // This editor, like the others that read draft() directly, needs a saved draft for the
        // store.
        view.showPointsFragment(draft().partySize);
    }

    public void setPartySize(int partySize) {
        saveDetails(draft -> draft.partySize = partySize);
    }

    /** At most the order's amount in points, from the chain's balance. */
    public void editPoints() {
        // The limit is the last priced amount cut to whole units by intValue, so 12.90 allows 12
        // points.
        view.showTableOrder(order.amount.intValue(), order.store.tenant.tenantId);
    }

    public void setPointsToUse(int points) {
        // Unlike the saveDetails setters, this saves without closing the editor.
        OrderDto draft = draft();
        draft.pointsToUse = points;
        orderModel.saveDraft(draft);
    }

    public void editNotes() {
        view.showEditNotes(draft().orderId, draft().notes, true);
    }

    /** Read-only: the notes of the placed order. */
    public void showNotes() {
        view.showOrderNotes(order.notes, false);
    }

    public void saveNotes(String notes, String associatedId) {
        saveDetails(draft -> draft.notes = notes);
    }

    public void editChangeFrom() {
        view.showChangeFrom(draft().changeFrom);
    }

    public void setChangeFrom(BigDecimal changeFrom) {
        saveDetails(draft -> draft.changeFrom = changeFrom);
    }

    public void editLoyaltyCard() {
        view.showTipDialog(draft().notes);
    }

    public void editOrderTime() {
        view.showEditOrderTime(draft().orderTime, null, false);
    }

    /** Null for as soon as possible. */
    public void setOrderTime(Date orderTime) {
        saveDetails(draft -> draft.orderTime = orderTime);
    }

    public void editPromoCodes() {
        view.showPromoCodes(draft().promoCodes, true);
    }

    /** Read-only: the promo codes of the placed order. */
    public void showPromoCodes() {
        view.showPromoCodes(order.promoCodes, false);
    }

    /** The codes are kept once the server prices the draft with them; a code it refuses is told. */
    @Override
    public void savePromoCodes(List<String> promoCodes) {
        // The old codes are kept so that a refused list can be put back on the draft object.
        OrderDto draft = draft();
        List<String> saved = draft.promoCodes;
        draft.promoCodes = promoCodes;
        // The draft is priced with the new codes without being saved. Only on success are they
        // stored through saveDetails, which reloads the saved draft and closes the editor. On
        // failure the in-memory draft gets its old codes back and the server's message is shown.
        api.calculateOrder(draft).subscribe(priced -> saveDetails(kept -> kept.promoCodes = promoCodes), e -> {
            draft.promoCodes = saved;
            view.showErrorAlert(ErrorMessages.getErrorMessage(e, Application.getInstance()).getMessage(), true);
        });
    }

    @Override
    public void registerListener(AddPromoCodeFragment.Listener callback) {
        // The listener is kept for addPromoCode, which hands it the typed code.
        promoCodeListener = callback;
        view.showPromoCodeAdd();
    }

    public void editTable() {
        view.showFloorPlan(draft().tableId, true);
    }

    @Override
    public Single<List<FloorPlanDto>> getFloorPlans() {
        return api.getFloorPlans(storeId);
    }

    /** The tables taken on the order's day, per floor plan. */
    @Override
    public Single<Map<String, List<ReservationDto>>> getReservations() {
        // Reservations are fetched for the draft's time, so they follow whatever order time has
        // been saved.
        return api.getReservations(storeId, getReservationDate());
    }

    /** The table is booked for the order's time; null for now. */
    @Override
    public Date getReservationDate() {
        // Read from the saved draft on every call, so a newly saved order time applies to the next
        // reservation fetch.
        return draft().orderTime;
    }

    public void openReservationDatePicker() {
        editOrderTime();
    }

    @Override
    public void selectTable(FloorPlanDto plan, TableDto table) {
        // Only the table's id is stored in the draft.
        saveDetails(draft -> draft.tableId = table.tableId);
    }

    /** The chain's stores that take the order at its time. */
    public void editStore() {
        // The chain comes from the last loaded order and the time from the draft, so both must
        // exist.
        view.showScheduleFragment(order.store.tenant.tenantId, null, draft().orderTime);
    }

    /** The draft moves to the chosen store, which prices it from its own menu. */
    @Override
    public void onStoreSelected(StoreLessDto store) {
        OrderDto draft = draft();
        // The draft is cleared under the old store id before being saved under the new one, so it
        // is kept only for the new store. Its store object is dropped so nothing from the old
        // store stays on it.
        orderModel.clearDraft(storeId);
        draft.storeId = store.id;
        draft.store = null;
        storeId = store.id;
        orderModel.saveDraft(draft);
        view.closeEditor();
    }

    @Override
    public void onStoreOpened(StoreLessDto store) {
        view.showStoreDetails(store.id);
    }

    @Override
    public void onLocationSelected(Address location) {
        // The subject keeps the latest address, so a new subscriber to getStoreSource receives it
        // at once; before any choice, that value is null.
        storeLocation.onNext(location);
    }

    /** An address added from the order: stores are looked for around it. */
    public void onAddressSelected(Address address) {
        onLocationSelected(address);
    }

    /** No address was added: the stores stay where they were looked for. */
    public void onAddressCancelled() {
    }

    @Override
    public Observable<Address> getStoreSource() {
        return storeLocation;
    }

    /** A code typed on the add-code screen goes to the list that opened it. */
    public void addPromoCode(String promoCode) {
        // Needs registerListener to have run, since the listener field starts null.
        promoCodeListener.onPromoCodeAdded(promoCode);
        view.closeEditor();
    }
}
