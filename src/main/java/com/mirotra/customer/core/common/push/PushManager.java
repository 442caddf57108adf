package com.mirotra.customer.core.common.push;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The screens that listen to push messages; the push service hands its messages to them. */
public final class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final List<PushListener> listeners = new CopyOnWriteArrayList<>();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void addListener(PushListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** A push listener; each kind of message is a default method a listener may override. */
    public interface PushListener {
    }
}
