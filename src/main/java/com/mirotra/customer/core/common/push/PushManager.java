/*
 * Keeps a process-wide singleton that registers itself as the push provider's receiver on first
 * creation and hands incoming messages to registered listeners by type. Only ORDER_STATUS_CHANGED
 * is handled: its data becomes one payload, passed to every listener that implements
 * OrderStatusListener. Other types are dropped. The list holds each listener strongly until
 * removeListener is called.
 */
package com.mirotra.customer.core.common.push;

import com.mirotra.customer.core.order.push.payloads.OrderStatusChangedPayload;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import push.PushProvider;

/**
 * Receives the app's pushes from the push provider and hands each kind to the listeners that
 * hear it.
 */
public final class PushManager {

    /** The push type of an order status change; its data holds "orderId" and "status". */
    public static final String ORDER_STATUS_CHANGED = "ORDER_STATUS_CHANGED";

    private static PushManager instance;

    /**
     * Copy-on-write, so a listener can add or remove itself during delivery while the loop runs
     * over a snapshot.
     */
    private final List<PushListener> listeners = new CopyOnWriteArrayList<>();

    /** A screen that hears pushes; the sub-interfaces say which. */
    public interface PushListener {
    }

    /** Hears order status changes. */
    public interface OrderStatusListener extends PushListener {
        void onOrderStatusChanged(OrderStatusChangedPayload payload);
    }

    private PushManager() {
        // The receiver is registered exactly once, since the constructor runs only through
        // getInstance.
        PushProvider.setReceiver(this::onMessage);
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void addListener(PushListener listener) {
        // Ignores a listener that is already present, so each listener is notified once per push.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    private void onMessage(Map<String, String> data) {
        if (ORDER_STATUS_CHANGED.equals(data.get("type"))) {
            OrderStatusChangedPayload payload = new OrderStatusChangedPayload(data.get("orderId"), data.get("status"));
            for (PushListener listener : listeners) {
                if (listener instanceof OrderStatusListener) {
                    ((OrderStatusListener) listener).onOrderStatusChanged(payload);
                }
            }
        }
    }
}
