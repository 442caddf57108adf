package com.mirotra.customer.core.order.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.order.network.dtos.OrderItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
    private final Map<String, OrderDto> drafts = new HashMap<>();
    private final Map<String, OrderDto> openOrders = new HashMap<>();

    public OrderModel(Context context) {
        preferences = context.getSharedPreferences("orders", Context.MODE_PRIVATE);
    }

    /** The store's draft (drafts are kept per store), or null when there is none. */
    public Single<OrderDto> getDraft(String clientId) {
        return Single.just(findDraft(clientId));
    }

    public OrderDto findDraft(String clientId) {
        if (clientId == null) {
            return null;
        }
        OrderDto draft = drafts.get(clientId);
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
        if (draft == null || draft.getStoreId() == null) {
            return;
        }
        if (draft.orderId == null) {
            draft.orderId = UUID.randomUUID().toString();
        }
        drafts.put(draft.getStoreId(), draft);
        preferences.edit().putString(DRAFT + draft.getStoreId(), JsonUtils.toJson(draft)).apply();
    }

    public void clearDraft(String clientId) {
        drafts.remove(clientId);
        preferences.edit().remove(DRAFT + clientId).apply();
    }

    /** The items of the draft with this id, the unavailable ones included. */
    public List<OrderItem> getOrderItems(String orderId) {
        for (OrderDto draft : drafts.values()) {
            if (draft.orderId != null && draft.orderId.equals(orderId)) {
                return draft.getAllItems();
            }
        }
        return null;
    }

    /** The store's placed order that is still open, or (not placed) its draft. */
    public OrderDto getCurrentOrder(String storeId, boolean placed) {
        if (!placed) {
            return findDraft(storeId);
        }
        OrderDto order = openOrders.get(storeId);
        if (order == null) {
            order = read(OPEN + storeId);
        }
        return order;
    }

    /** Remembers a placed order while it is new and unpaid, and forgets it after. */
    public void onOrderLoaded(OrderDto order) {
        String storeId = order.getStoreId();
        if (order.orderStatus == OrderDto.OrderStatuses.NEW && order.paymentStatus == OrderDto.PaymentStatus.UNPAID) {
            openOrders.put(storeId, order);
            preferences.edit().putString(OPEN + storeId, JsonUtils.toJson(order)).apply();
        } else {
            OrderDto open = getCurrentOrder(storeId, true);
            if (open != null && open.orderId.equals(order.orderId)) {
                openOrders.remove(storeId);
                preferences.edit().remove(OPEN + storeId).apply();
            }
        }
    }

    /** Forgets what is kept in memory, so the next reads come from storage. */
    public void resetOrder() {
        drafts.clear();
        openOrders.clear();
    }

    private OrderDto read(String key) {
        String json = preferences.getString(key, null);
        return json == null ? null : JsonUtils.fromJson(json, OrderDto.class);
    }
}
