package com.mirotra.customer.core.order.adapters;

import android.app.Activity;

import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.order.vo.OrderVo;
import com.mirotra.customer.core.store.network.dtos.TermsAgreementType;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The lines of the order being made, with the chain's terms note when the chain asks for one. */
public class OrderItemsAdapter extends OrderLinesAdapter {

    private final String termsNote;

    public OrderItemsAdapter(OrderVo order, Activity activity, OrderPresenter presenter, TermsAgreementType termsType) {
        super(activity);
        termsNote = termsType == TermsAgreementType.NOTICE ? activity.getString(R.string.order_terms_notice) : null;
        updateOrder(order);
    }

    public void updateOrder(OrderVo order) {
        setLines(order.orderItems, order.serviceItems, order.store, termsNote);
    }
}
