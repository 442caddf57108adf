/*
 * Fills OrderLinesAdapter with a placed order's items and service lines, with no note line. It
 * then adds detail rows for the notes and promo codes, whose taps go to the presenter's show
 * methods. The order is kept for getOrder.
 */
package com.mirotra.customer.core.order.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The lines of a placed order. */
public class HistoryOrderAdapter extends OrderLinesAdapter {

    private final Context context;
    private final OrderPresenter presenter;
    private HistoryOrderVo order;

    public HistoryOrderAdapter(HistoryOrderVo order, Context context, OrderPresenter presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        setOrder(order);
    }

    public void setOrder(HistoryOrderVo order) {
        this.order = order;
        // setLines clears all lines first, so calling setOrder again does not duplicate the detail
        // rows added after it.
        setLines(order.orderItems, order.serviceItems, order.store, null);
        // the placed order's notes and promo codes open read-only
        if (order.notes != null) {
            addDetail(context.getString(R.string.notes), order.notes, presenter::showNotes);
        }
        if (order.promoCodes != null) {
            // Codes are joined with ", ", so [A, B] shows as "A, B". The row is left out when
            // promoCodes is null.
            addDetail(context.getString(R.string.promo_codes_title), TextUtils.join(", ", order.promoCodes), presenter::showPromoCodes);
        }
    }

    public HistoryOrderVo getOrder() {
        return order;
    }
}
