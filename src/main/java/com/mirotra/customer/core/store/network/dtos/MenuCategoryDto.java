/*
 * MenuCategoryDto is one node of a store's menu tree, holding its items and nested sub-categories,
 * and can search item names through the whole tree.
 */
package com.mirotra.customer.core.store.network.dtos;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A category of a store's menu with its items and sub-categories. */
public class MenuCategoryDto {
    public String id;
    public String name;
    /**
     * The id of the enclosing category; the tree shape itself comes from menuCategories.
     */
    public String parentId;
    public List<MenuItemDto> menuItems;
    public List<MenuCategoryDto> menuCategories;

    /** The items of the categories and their sub-categories whose name holds the query, ignoring case. */
    public static List<MenuItemDto> filterItems(List<MenuCategoryDto> categories, String query) {
        // Items are collected depth-first, with a category's own items before those of its
        // sub-categories, and an item listed in two categories appears twice.
        List<MenuItemDto> found = new ArrayList<>();
        // Query and names are both lower-cased with Locale.ROOT, so "Bur" matches "Cheeseburger";
        // an empty query matches every named item.
        String lower = query.toLowerCase(Locale.ROOT);
        for (MenuCategoryDto category : categories) {
            if (category.menuItems != null) {
                for (MenuItemDto item : category.menuItems) {
                    // Items without a name are skipped, never matched.
                    if (item.name != null && item.name.toLowerCase(Locale.ROOT).contains(lower)) {
                        found.add(item);
                    }
                }
            }
            if (category.menuCategories != null) {
                found.addAll(filterItems(category.menuCategories, query));
            }
        }
        return found;
    }
}
