package com.mirotra.customer.core.store.network.dtos;

import java.util.List;

/** A category of a store's menu with its items. */
public class MenuCategoryDto {
    public String id;
    public String name;
    public List<MenuItemDto> menuItems;
}
