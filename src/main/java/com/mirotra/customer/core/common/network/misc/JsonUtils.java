/*
 * Holds one shared Gson with the app's date pattern, used for every request body and response.
 */
package com.mirotra.customer.core.common.network.misc;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/** The one Gson of the app; dates travel as {@code yyyy-MM-dd'T'HH:mm:ss}. */
public final class JsonUtils {

    /**
     * The pattern has no zone offset, so dates are written and read in the device's time zone.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    private JsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
