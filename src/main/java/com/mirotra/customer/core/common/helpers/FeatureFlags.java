package com.mirotra.customer.core.common.helpers;

import app.config.AppConfig;

/** Parts of the app the build turns on or off. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Whether analytics events go out (only their log in debug builds). */
    public static boolean isAnalyticsEnabled() {
        return !AppConfig.DEBUG;
    }
}
