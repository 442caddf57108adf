/*
 * Snapshots an order priced by the server, either a draft or one just placed, together with
 * whether placement is under way. From that it decides the state and label of the place-order
 * button. OrderPresenter builds one after each pricing call or placement. getPayButtonState checks
 * the stored flag first, then the item list.
 */
package com.mirotra.customer.core.order.vo;

import android.content.Context;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.ServiceItemDto;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The customer's order priced by the server, before or just after it is placed. */
public class OrderVo extends OrderSummary {
    public final List<OrderItem> orderItems;
    public final List<ServiceItemDto> serviceItems;
    public final Date orderTime;
    public final Date expectedTime;
    public final Integer expectedIntervalInMinutes;
    public final Integer partySize;
    public final Integer pointsToUse;
    public final String notes;
    public final BigDecimal changeFrom;
    public final List<String> promoCodes;
    public final String tableId;
    private final boolean paymentInProgress;

    public OrderVo(OrderDto order, boolean paymentInProgress) {
        super(order);
        // A missing item list becomes empty so getPayButtonState can call isEmpty safely.
        orderItems = order.orderItems == null ? Collections.emptyList() : order.orderItems;
        serviceItems = order.serviceItems == null ? Collections.emptyList() : order.serviceItems;
        orderTime = order.orderTime;
        expectedTime = order.expectedTime;
        expectedIntervalInMinutes = order.expectedIntervalInMinutes;
        partySize = order.partySize;
        pointsToUse = order.pointsToUse;
        notes = order.notes;
        changeFrom = order.changeFrom;
        promoCodes = order.promoCodes;
        tableId = order.tableId;
        this.paymentInProgress = paymentInProgress;
    }

    /** Ordered for a chosen time rather than as soon as possible. */
    public boolean isScheduled() {
        return orderTime != null;
    }

    public PayButtonState getPayButtonState() {
        // A placement in flight outranks everything, so the button stays disabled even when the
        // order has items.
        if (paymentInProgress) {
            return PayButtonState.IN_PROGRESS;
        }
        // With no items the button is disabled and asks for items; otherwise it is enabled.
        return orderItems.isEmpty() ? PayButtonState.EMPTY : PayButtonState.READY;
    }

    /** Whether the order can be placed now, and what its button says. */
    public enum PayButtonState {
        /**
         * Only READY enables the button; EMPTY and IN_PROGRESS both keep it disabled.
         */
        EMPTY(false), READY(true), IN_PROGRESS(false);

        public final boolean isEnabled;

        PayButtonState(boolean isEnabled) {
            this.isEnabled = isEnabled;
        }

        public CharSequence getButtonLabel(Context context, OrderVo order) {
            switch (this) {
                case READY:
                    // The label embeds the order's amount, formatted with the store's settings;
                    // EMPTY falls through to the default label.
                    return context.getString(R.string.order_place_with_amount, DateFormatter.formatPrice(order.amount, order.store));
                case IN_PROGRESS:
                    return context.getString(R.string.order_placing);
                default:
                    return context.getString(R.string.order_add_items);
            }
        }
    }
}
