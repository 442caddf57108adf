/*
 * Contract that the order presenter drives on the screen holding an order. It swaps inner
 * fragments and shows totals, loading, refreshing and editable states. It also opens the editors
 * and pickers an order needs, such as notes, time, promo codes, addresses, payment instruments,
 * tips, floor plan and schedule. Errors reach it in several forms: an alert flagged as the user's
 * own error, a list of messages, a toast, and network and load errors. Live and history orders
 * each have their own update and selection calls.
 */
package views;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.misc.ChooserItem;
import com.mirotra.customer.core.common.misc.ContextMenuItem;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.vo.MenuItemVo;

import callbacks.ItemCallback;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/** What the order presenter asks of the screen that holds the order. */
public interface OrderHolderView {
    void showInitialContent();

    void showOrderTotal(OrderVo order);

    void setRefreshing(boolean state);

    void setEditable(boolean value);

    void showProceedButton();

    /**
     * Takes a ready Fragment, so the caller builds it and the view only puts it in place.
     */
    void replaceFragment(Fragment fragment);

    void refreshOrders();

    void onHistoryOrderUpdated(HistoryOrderVo order);

    void onHistoryOrderSelected(HistoryOrderVo order);

    void onOrderUpdated(OrderVo updatedOrder);

    void showMenuFragment();

    /**
     * The party size is a boxed Integer here and in showPointsFragment, so a caller can pass null.
     */
    void showTableOrder(Integer partySize, String storeId);

    void showOrderSummary(OrderDto tableOrder, StoreFullDto store);

    void hideLoadingUi();

    void showLoadingUi();

    void showOrderDetails();

    void showPaymentInstrumentPicker();

    void showPromoCodes(List<String> promoCodes, boolean editable);

    void showEditNotes(String orderId, String initialNotes, boolean isFirst);

    void showOrderNotes(String notes, boolean isFirst);

    void showEditOrderTime(Date orderDate, String title, boolean preventAsap);

    void showStoreListOnMap(Address address);

    void showScheduleFragment(String orderType, String reservationId, Date reservationTime);

    void showWebPage(String url, String title);

    void showErrorMessages(List<ContextMenuItem> items);

    void showErrorAlert(String message, boolean userError);

    void showPromoCodeAdd();

    /**
     * The quantity is a BigDecimal, and the callback goes with the item so the result of the add
     * can be reported back.
     */
    void addMenuItemToCart(MenuItemVo menuItem, BigDecimal quantity, ItemCallback callback, String adultInUber, String clientUberId);

    void showFloorPlan(String storeId, boolean hasPartySize);

    void showPointsFragment(Integer partySize);

    void showStoreClosed(StoreFullDto venue);

    void handleBackPress();

    void showHelpScreen();

    void showPrivacyPolicy();

    void showNetworkError(Throwable e);

    void showLoadError(Throwable error);

    void startPaymentActivity(String orderId, PaymentInstrument paymentInstrument);

    void showErrorToast(String errorText);

    void showTipDialog(String notes);

    void showChooserDialog(List<ChooserItem> list);

    void showSystemMessage();

    void showStoreDetails(String storeId);

    void showMenuItemModifiers(OrderItem orderItem, StoreFullDto storeFullDto, MenuItemDto selectedMenuItem);

    void showAddAddress(AddNewAddressParams params);

    void showVerifyContact();

    void openHistory();

    void showChangeFrom(BigDecimal changeFrom);

    /** Closes the detail editor on top and goes back to the order. */
    void closeEditor();
}
