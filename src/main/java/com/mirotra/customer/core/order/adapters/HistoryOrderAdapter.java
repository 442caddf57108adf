package com.mirotra.customer.core.order.adapters;

import android.content.Context;

import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.vo.HistoryOrderVo;

/** The lines of a placed order. */
public class HistoryOrderAdapter extends OrderLinesAdapter {

    private HistoryOrderVo order;

    public HistoryOrderAdapter(HistoryOrderVo order, Context context, OrderPresenter presenter) {
        super(context);
        setOrder(order);
    }

    public void setOrder(HistoryOrderVo order) {
        this.order = order;
        setLines(order.orderItems, order.serviceItems, order.store, null);
    }

    public HistoryOrderVo getOrder() {
        return order;
    }
}
