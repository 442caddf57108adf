/*
 * Answers feature questions from the Application instance's config, read on every call, and from
 * the build type.
 */
package com.mirotra.customer.core.common.helpers;

import app.config.AppConfig;
import com.mirotra.customer.core.common.application.Application;

/** Parts of the app the build turns on or off. */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Customers may order from the menu (else the menu is for reading). */
    public static boolean isOrderingEnabled() {
        // The config is read on each call, so a changed value shows at the next call.
        return Application.getInstance().getConfig().isOrderingEnabled();
    }

    /** The chain has no loyalty points. */
    public static boolean isLoyaltyDisabled() {
        return Application.getInstance().getConfig().isPointsHidden();
    }

    /** Whether analytics events go out (only their log in debug builds). */
    public static boolean isAnalyticsEnabled() {
        // Decided by the build alone: debug builds always get false.
        return !AppConfig.DEBUG;
    }
}
