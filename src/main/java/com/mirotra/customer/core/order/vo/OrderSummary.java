/*
 * Base for the order view objects: it copies the shared fields from an OrderDto at construction. A
 * null amount becomes zero so subclasses can compare or format it without a null check.
 */
package com.mirotra.customer.core.order.vo;

import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;

/** What every shown order has: its id, number, amount and store. */
public abstract class OrderSummary {
    public final String orderId;
    public final Long number;
    public final BigDecimal amount;
    public final StoreFullDto store;

    protected OrderSummary(OrderDto order) {
        orderId = order.orderId;
        number = order.number;
        amount = order.amount == null ? BigDecimal.ZERO : order.amount;
        store = order.store;
    }
}
