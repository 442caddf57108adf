/*
 * Static helpers that write screen views and customer actions to the Android log at info level,
 * all under one tag. Every event helper builds its text and passes it to logEvent, which puts
 * "event " in front; trackScreen puts "screen " in front instead.
 */
package analytics;

import android.util.Log;

import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;

/** The app's analytics: screens and events go to the Android log. */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void trackScreen(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public static void logEvent(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void trackMenuItem(MenuItemDto item) {
        // The item is dereferenced here, so a null item throws NullPointerException rather than
        // being logged.
        logEvent("mirotra.customer.menuItem.viewed " + item.menuItemId);
    }

    public static void logPromoOpened(String promoName) {
        logEvent("promo opened " + promoName);
    }

    /** The cart was shown with the draft. */
    public static void trackCartOpened(OrderDto order) {
        // Logs the draft's item count as OrderDto.getItemCount returns it, not the order's id.
        logEvent("mirotra.customer.cart.opened " + order.getItemCount());
    }

    public static void trackCartCleared() {
        logEvent("mirotra.customer.cart.cleared");
    }

    /** The customer went on from the cart with the order. */
    public static void trackCheckout(String orderId) {
        logEvent("mirotra.customer.cart.proceed " + orderId);
    }
}
