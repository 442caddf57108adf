/*
 * Snapshots a placed order for display, copying its statuses, items, notes and codes at
 * construction. It exposes two checks that decide whether paying or reviewing is offered.
 */
package com.mirotra.customer.core.order.vo;

import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.order.network.dtos.ServiceItemDto;

import java.util.Collections;
import java.util.List;

/** A placed order with its statuses, as the order screen shows it. */
public class HistoryOrderVo extends OrderSummary {
    public final OrderDto.OrderStatuses orderStatus;
    public final OrderDto.PaymentStatus paymentStatus;
    public final List<OrderItem> orderItems;
    public final List<ServiceItemDto> serviceItems;
    private final boolean reviewed;
    public final String notes;
    public final List<String> promoCodes;

    public HistoryOrderVo(OrderDto order) {
        super(order);
        orderStatus = order.orderStatus;
        paymentStatus = order.paymentStatus;
        // A null item list becomes an empty list so callers can iterate without checks; a non-null
        // list is shared with the order, not copied.
        orderItems = order.orderItems == null ? Collections.emptyList() : order.orderItems;
        serviceItems = order.serviceItems == null ? Collections.emptyList() : order.serviceItems;
        reviewed = order.reviewed;
        notes = order.notes;
        promoCodes = order.promoCodes;
    }

    /** A new order not paid yet, with something to pay. */
    public boolean isPayable() {
        // All three conditions must hold. An order whose amount is zero is never payable, and
        // OrderSummary also gives zero for a missing amount.
        return orderStatus == OrderDto.OrderStatuses.NEW && paymentStatus == OrderDto.PaymentStatus.UNPAID
                && amount.signum() > 0;
    }

    /** A closed order the customer has not reviewed. */
    public boolean isReviewAvailable() {
        return orderStatus == OrderDto.OrderStatuses.CLOSED && !reviewed;
    }
}
