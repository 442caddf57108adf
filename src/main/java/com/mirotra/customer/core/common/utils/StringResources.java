package com.mirotra.customer.core.common.utils;

import com.mirotra.customer.core.common.application.Application;

/** The app's strings, for code that has no Context at hand. */
public final class StringResources {

    private StringResources() {
    }

    public static String getString(int resId) {
        return Application.getInstance().getString(resId);
    }

    public static String format(int resId, Object... args) {
        return Application.getInstance().getString(resId, args);
    }
}
