/*
 * Flattens order items into one list of mixed rows for the cart: category name Strings, each
 * followed by its OrderItems. A consumer tells headers from items by their type.
 */
package com.mirotra.customer.core.order.mappers;

import com.mirotra.customer.core.order.network.dtos.OrderItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Turns an order's items into the cart's rows. */
public final class OrderMapper {

    private OrderMapper() {
    }

    /**
     * The items grouped by menu category, each group after its category name (a String row), in
     * the order the categories first appear; items of no known category come last, with no name.
     */
    public static List<Object> toCartRows(List<OrderItem> items) {
        // LinkedHashMap keeps categories in the order they first appear. For example, Burger
        // (Mains), Cola (Drinks), Fries (Mains) and Sauce (no category) give "Mains", Burger,
        // Fries, "Drinks", Cola, Sauce.
        Map<String, List<OrderItem>> groups = new LinkedHashMap<>();
        List<OrderItem> uncategorized = new ArrayList<>();
        // A null list yields an empty row list.
        if (items != null) {
            for (OrderItem item : items) {
                if (item.categoryName == null) {
                    uncategorized.add(item);
                } else {
                    groups.computeIfAbsent(item.categoryName, name -> new ArrayList<>()).add(item);
                }
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<String, List<OrderItem>> group : groups.entrySet()) {
            rows.add(group.getKey());
            rows.addAll(group.getValue());
        }
        rows.addAll(uncategorized);
        return rows;
    }
}
