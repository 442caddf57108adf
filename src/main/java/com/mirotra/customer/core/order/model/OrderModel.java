/*
 * Keeps each store's draft and open order in two places: in memory maps, and as JSON in the
 * "orders" preferences under "draft_" or "open_" plus the store id. Reads try memory first and
 * fall back to preferences, while writes update both, the preferences asynchronously through
 * apply. getOrderItems and getUnavailableItems only look at drafts already in memory. So after
 * construction or resetOrder, a draft must first be read with findDraft or getDraft, or saved.
 */
package com.mirotra.customer.core.order.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;
import com.mirotra.customer.core.store.network.dtos.MenuCategoryDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import rx.Single;

/**
 * The customer's orders on this device: the draft of each store, kept between screens and runs,
 * and the store's open order once one is placed.
 */
public class OrderModel {

    private static final String DRAFT = "draft_";
    private static final String OPEN = "open_";

    private final SharedPreferences preferences;
    /**
     * Keyed by store id, the same id used in the preference key.
     */
    private final Map<String, OrderDto> drafts = new HashMap<>();
    private final Map<String, OrderDto> openOrders = new HashMap<>();

    public OrderModel(Context context) {
        preferences = context.getSharedPreferences("orders", Context.MODE_PRIVATE);
    }

    /** The store's draft (drafts are kept per store), or null when there is none. */
    public Single<OrderDto> getDraft(String clientId) {
        // findDraft runs when getDraft is called, not on subscribe, and the Single may carry null.
        return Single.just(findDraft(clientId));
    }

    public OrderDto findDraft(String clientId) {
        if (clientId == null) {
            return null;
        }
        OrderDto draft = drafts.get(clientId);
        // Only a found draft is cached, so a missing one is looked up in preferences again on the
        // next call.
        if (draft == null) {
            draft = read(DRAFT + clientId);
            if (draft != null) {
                drafts.put(clientId, draft);
            }
        }
        return draft;
    }

    /** Keeps the draft as the one of its store; a draft gets a local id the first time. */
    public void saveDraft(OrderDto draft) {
        // A draft with no store id cannot be keyed, so it is dropped without saving.
        if (draft == null || draft.getStoreId() == null) {
            return;
        }
        if (draft.orderId == null) {
            // The random id lets getOrderItems and getUnavailableItems find the draft.
            draft.orderId = UUID.randomUUID().toString();
        }
        // Keyed by getStoreId, which prefers the embedded store's id over storeId.
        drafts.put(draft.getStoreId(), draft);
        preferences.edit().putString(DRAFT + draft.getStoreId(), JsonUtils.toJson(draft)).apply();
    }

    public void clearDraft(String clientId) {
        drafts.remove(clientId);
        preferences.edit().remove(DRAFT + clientId).apply();
    }

    /** The items of the draft with this id, the unavailable ones included. */
    public List<OrderItem> getOrderItems(String orderId) {
        // Only drafts in memory are searched, and an id not among them gives null rather than an
        // empty list.
        for (OrderDto draft : drafts.values()) {
            if (draft.orderId != null && draft.orderId.equals(orderId)) {
                return draft.getAllItems();
            }
        }
        return null;
    }

    /**
     * The names of the draft's items the menu no longer has; they move to the draft's
     * unavailable items. None for an unknown draft.
     */
    public List<String> getUnavailableItems(List<MenuCategoryDto> menu, String orderId) {
        List<String> names = new ArrayList<>();
        for (OrderDto draft : drafts.values()) {
            if (orderId != null && orderId.equals(draft.orderId) && draft.orderItems != null) {
                Set<String> ids = new HashSet<>();
                collectIds(menu, ids);
                // Iterates over a copy because items are removed from orderItems inside the loop.
                // For example, with menu ids {a, b} and draft items a and c, c's name is returned,
                // c moves to unavailableOrderItems and the draft is saved. A second call then
                // returns nothing, since c is no longer in orderItems.
                for (OrderItem item : new ArrayList<>(draft.orderItems)) {
                    if (!ids.contains(item.menuItemId)) {
                        names.add(item.name);
                        draft.orderItems.remove(item);
                        if (draft.unavailableOrderItems == null) {
                            draft.unavailableOrderItems = new ArrayList<>();
                        }
                        draft.unavailableOrderItems.add(item);
                    }
                }
                // Saving only when something moved keeps an unchanged draft from being rewritten.
                if (!names.isEmpty()) {
                    saveDraft(draft);
                }
            }
        }
        return names;
    }

    private static void collectIds(List<MenuCategoryDto> categories, Set<String> ids) {
        // Walks nested categories, so items in subcategories also count as being on the menu.
        for (MenuCategoryDto category : categories) {
            if (category.menuItems != null) {
                for (MenuItemDto item : category.menuItems) {
                    ids.add(item.menuItemId);
                }
            }
            if (category.menuCategories != null) {
                collectIds(category.menuCategories, ids);
            }
        }
    }

    /** The store's placed order that is still open, or (not placed) its draft. */
    public OrderDto getCurrentOrder(String storeId, boolean placed) {
        if (!placed) {
            return findDraft(storeId);
        }
        // An open order read from preferences is not put into the map, so each call reads it again
        // until onOrderLoaded caches one.
        OrderDto order = openOrders.get(storeId);
        if (order == null) {
            order = read(OPEN + storeId);
        }
        return order;
    }

    /** Remembers a placed order while it is new and unpaid, and forgets it after. */
    public void onOrderLoaded(OrderDto order) {
        String storeId = order.getStoreId();
        // Only a new, unpaid order counts as open, and it replaces any open order kept for its
        // store.
        if (order.orderStatus == OrderDto.OrderStatuses.NEW && order.paymentStatus == OrderDto.PaymentStatus.UNPAID) {
            openOrders.put(storeId, order);
            preferences.edit().putString(OPEN + storeId, JsonUtils.toJson(order)).apply();
        } else {
            OrderDto open = getCurrentOrder(storeId, true);
            // The stored open order is forgotten only when it is this same order. A different
            // closed or paid order of the store leaves the open one in place.
            if (open != null && open.orderId.equals(order.orderId)) {
                openOrders.remove(storeId);
                preferences.edit().remove(OPEN + storeId).apply();
            }
        }
    }

    /** Forgets what is kept in memory, so the next reads come from storage. */
    public void resetOrder() {
        // Preferences are untouched, so drafts and open orders come back on the next read.
        drafts.clear();
        openOrders.clear();
    }

    private OrderDto read(String key) {
        String json = preferences.getString(key, null);
        // An absent key gives null.
        return json == null ? null : JsonUtils.fromJson(json, OrderDto.class);
    }
}
