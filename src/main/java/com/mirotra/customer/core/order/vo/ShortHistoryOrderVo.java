/*
 * Adds nothing to OrderSummary; it only makes the shared fields of a fetched order concrete.
 */
package com.mirotra.customer.core.order.vo;

import com.mirotra.customer.core.order.network.dtos.OrderDto;

/** A placed order reopened at checkout: number, amount and store only. */
public class ShortHistoryOrderVo extends OrderSummary {
    public ShortHistoryOrderVo(OrderDto order) {
        super(order);
    }
}
