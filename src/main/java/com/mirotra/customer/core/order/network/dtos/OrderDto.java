/*
 * Holds Gson-mapped order fields shared by the API and the locally kept draft, plus helpers that
 * read them. getStoreId picks the store id, and countQuantities totals menu item and modifier
 * quantities per id. The count helpers and getAllItems treat available and unavailable lines
 * separately. PaymentType maps the API's raw payment value to a label, an icon and an online flag.
 */
package com.mirotra.customer.core.order.network.dtos;

import com.google.gson.annotations.SerializedName;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * An order as the customer API sends it, and the customer's draft of one (no number, no status)
 * as the app keeps it between screens.
 */
public class OrderDto {

    public enum OrderStatuses {
        NEW, CLOSED, VOID
    }

    public enum PaymentStatus {
        UNPAID, PAID
    }

    /** How the order is paid; the API sends the raw value. */
    public enum PaymentType {
        /**
         * Gson reads and writes these constants as "0" and "1" instead of their constant names.
         */
        @SerializedName("0")
        UNKNOWN(0, R.string.pay_later, R.drawable.ic_payment_cash, false),
        @SerializedName("1")
        MOBILE(1, R.string.payment_type_card, R.drawable.ic_payment_card, true);

        private final int value;
        private final int nameRes;
        private final int iconRes;
        private final boolean online;

        PaymentType(int value, int nameRes, int iconRes, boolean online) {
            this.value = value;
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.online = online;
        }

        public int getValue() {
            return value;
        }

        public int getNameRes() {
            return nameRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public boolean isOnline() {
            return online;
        }

        /**
         * Any value with no constant, such as 5, maps to UNKNOWN.
         */
        public static PaymentType fromRawValue(int value) {
            for (PaymentType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    /** A local id until the order is placed, then the server's. */
    public String orderId;
    public Long number;
    public String storeId;
    public StoreFullDto store;
    public List<OrderItem> orderItems;
    /** Items the store no longer sells; they stay in the draft until the cart is left. */
    public List<OrderItem> unavailableOrderItems;
    public List<ServiceItemDto> serviceItems;
    public BigDecimal amount;
    public OrderStatuses orderStatus;
    public PaymentStatus paymentStatus;
    /** The time the customer ordered for; null for as soon as possible. */
    public Date orderTime;
    public Date expectedTime;
    /** When the order was placed. */
    public Date created;
    public Integer expectedIntervalInMinutes;
    public boolean reviewed;
    /** The details the customer sets on the order screen; the server keeps them with the order. */
    public Integer partySize;
    public Integer pointsToUse;
    public String notes;
    public BigDecimal changeFrom;
    public List<String> promoCodes;
    public String tableId;

    public String getStoreId() {
        // For example, a store with id "s1" and storeId "s2" gives "s1". With no store, or a store
        // without an id, it gives "s2".
        return store != null && store.id != null ? store.id : storeId;
    }

    public String getId() {
        return orderId;
    }

    /** How many of each menu item and modifier (by id) the lines hold, for stock checks. */
    public Map<String, Integer> countQuantities(List<OrderItem> items) {
        Map<String, Integer> counts = new HashMap<>();
        for (OrderItem item : items) {
            // A line with no quantity counts once.
            int quantity = item.quantity == null ? 1 : item.quantity.intValue();
            counts.merge(item.menuItemId, quantity, Integer::sum);
            // Common and related modifiers are counted the same way.
            for (List<OrderingModifierRequestDto> modifiers : java.util.Arrays.asList(item.commonModifiers, item.relatedModifiers)) {
                if (modifiers != null) {
                    for (OrderingModifierRequestDto modifier : modifiers) {
                        // Modifier amounts scale with the line. For example, 2 burgers with a
                        // modifier of quantity 3 add 2 to the burger's id and 6 to the modifier's.
                        // Equal ids from different lines are summed.
                        counts.merge(modifier.modifierId, quantity * (modifier.quantity == null ? 1 : modifier.quantity), Integer::sum);
                    }
                }
            }
        }
        return counts;
    }

    /** The number of items that can be ordered. */
    public int getItemCount() {
        // Unavailable lines are left out; getUnavailableItemCount counts those.
        return orderItems == null ? 0 : orderItems.size();
    }

    public int getUnavailableItemCount() {
        return unavailableOrderItems == null ? 0 : unavailableOrderItems.size();
    }

    /** The draft's items and the unavailable ones, as the cart lists them. */
    public List<OrderItem> getAllItems() {
        // Returns a new list on each call, with available lines first, so changing it leaves the
        // order untouched.
        List<OrderItem> items = new ArrayList<>();
        if (orderItems != null) {
            items.addAll(orderItems);
        }
        if (unavailableOrderItems != null) {
            items.addAll(unavailableOrderItems);
        }
        return items;
    }
}
