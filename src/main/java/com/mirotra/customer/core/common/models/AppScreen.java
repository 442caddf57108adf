/*
 * Names each top-level screen with a fixed string tag, which does not depend on the order of the
 * constants.
 */
package com.mirotra.customer.core.common.models;

/** The top-level screens, one a tab of the bottom navigation. */
public enum AppScreen {
    HOME("HomeScreen"),
    MENU("MenuScreen"),
    PROMO("PromoScreen"),
    HISTORY("HistoryScreen"),
    PROFILE("ProfileScreen");

    /** The fragment tag of the screen. */
    public final String tag;

    AppScreen(String tag) {
        this.tag = tag;
    }
}
