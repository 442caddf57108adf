/*
 * Immutable carrier of a push's order id and new status, both set once in the constructor.
 */
package com.mirotra.customer.core.order.push.payloads;

/** A push telling that an order's status changed. */
public class OrderStatusChangedPayload {
    public final String orderId;
    public final String status;

    public OrderStatusChangedPayload(String orderId, String status) {
        this.orderId = orderId;
        this.status = status;
    }
}
