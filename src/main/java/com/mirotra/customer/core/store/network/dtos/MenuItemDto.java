package com.mirotra.customer.core.store.network.dtos;

import java.math.BigDecimal;

/** An item of a store's menu. */
public class MenuItemDto {
    public String menuItemId;
    public String name;
    public BigDecimal price;
}
