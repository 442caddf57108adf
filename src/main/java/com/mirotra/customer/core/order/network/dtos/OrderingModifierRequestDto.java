/*
 * Holds one chosen modifier; OrderItem prices it only when both price and quantity are set.
 */
package com.mirotra.customer.core.order.network.dtos;

import java.math.BigDecimal;

/** A modifier chosen for an order item, and how many of it. */
public class OrderingModifierRequestDto {
    public String modifierId;
    public String name;
    public BigDecimal price;
    public Integer quantity;
}
