/*
 * Lines of the order being built: items, service lines, a terms note when the chain's type is
 * NOTICE, then a fixed run of detail rows. Each detail row opens one of the presenter's editors.
 * updateOrder rebuilds everything on every call, because setLines clears the list; the details are
 * always added in the same order, so each row keeps its position.
 */
package com.mirotra.customer.core.order.adapters;

import android.app.Activity;
import android.text.TextUtils;

import com.mirotra.customer.core.common.helpers.DateFormatter;

import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.store.network.dtos.TermsAgreementType;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The lines of the order being made, with the chain's terms note when the chain asks for one. */
public class OrderItemsAdapter extends OrderLinesAdapter {

    private final String termsNote;
    private final Activity activity;
    private final OrderPresenter presenter;

    public OrderItemsAdapter(OrderVo order, Activity activity, OrderPresenter presenter, TermsAgreementType termsType) {
        super(activity);
        this.activity = activity;
        this.presenter = presenter;
        // Computed once, because the terms type is fixed for the adapter's lifetime.
        termsNote = termsType == TermsAgreementType.NOTICE ? activity.getString(R.string.order_terms_notice) : null;
        updateOrder(order);
    }

    public void updateOrder(OrderVo order) {
        setLines(order.orderItems, order.serviceItems, order.store, termsNote);
        // Each detail row is added even when its value is null; it then shows only its label and
        // still opens its editor.
        detail(R.string.store, order.store == null ? null : order.store.name, presenter::editStore);
        detail(R.string.party_size, order.partySize, presenter::editPartySize);
        detail(R.string.use_points, order.pointsToUse, presenter::editPoints);
        detail(R.string.notes, order.notes, presenter::editNotes);
        // toPlainString avoids exponent notation; for example, 1E+3 shows as "1000".
        detail(R.string.change_from, order.changeFrom == null ? null : order.changeFrom.toPlainString(), presenter::editChangeFrom);
        // The loyalty card row never shows a value, only its label and editor.
        detail(R.string.thirdPartyPoints_title, null, presenter::editLoyaltyCard);
        // A null time shows the as-soon-as-possible text instead of a formatted time.
        detail(R.string.edit_time_default_title, order.orderTime == null ? activity.getString(R.string.delivery_asap)
                : DateFormatter.formatTime(order.orderTime, true), presenter::editOrderTime);
        detail(R.string.table, order.tableId, presenter::editTable);
        detail(R.string.promo_codes_title, order.promoCodes == null ? null : TextUtils.join(", ", order.promoCodes), presenter::editPromoCodes);
    }

    private void detail(int label, Object value, Runnable open) {
        // Any value is turned into text with toString, so numbers such as the party size show as
        // written. A null value stays null, which hides the details text.
        addDetail(activity.getString(label), value == null ? null : value.toString(), open);
    }
}
