/*
 * Reads the app's feature switches and brand id from one private SharedPreferences file. Nothing
 * is cached: each getter reads the preferences again, so a value written there takes effect at the
 * next call. Every switch defaults to false except ordering, which is on unless set, and the brand
 * id has a fixed default.
 */
package com.mirotra.customer.core.common.application;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's switches, kept in the "app_settings" preferences; unset ones take their defaults. */
public class AppSettings {

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        preferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** The stores are shown on a Yandex map instead of a Google map. */
    public boolean isYandexMapsEnabled() {
        return preferences.getBoolean("yandex_maps_enabled", false);
    }

    /** A history order's detail is the new one (OrderHistoryDetailFragment), not the old one. */
    public boolean isNewHistoryEnabled() {
        return preferences.getBoolean("new_history_enabled", false);
    }

    /** The customer may keep favourite stores. */
    public boolean isFavoritesEnabled() {
        return preferences.getBoolean("favorites_enabled", false);
    }

    /** The loyalty programme is switched off, so no points are shown. */
    public boolean isLoyaltyDisabled() {
        return preferences.getBoolean("loyalty_disabled", false);
    }

    /** Customers order from the menu. */
    public boolean isOrderingEnabled() {
        return preferences.getBoolean("ordering_enabled", true);
    }

    /** The loyalty points are not shown. */
    public boolean isPointsHidden() {
        return preferences.getBoolean("points_hidden", false);
    }

    /** The brand whose stores the app shows. */
    public String getBrandId() {
        return preferences.getString("brand_id", "papa-burgers");
    }
}
