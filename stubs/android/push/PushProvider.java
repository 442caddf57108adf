// Stand-in for the push provider (Firebase Cloud Messaging, which can't be had here): whoever sends
// a message through it (a developer or a test) has it delivered to the app's receiver, on the main
// thread, as the provider's SDK delivers its data messages.
package push;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.function.Consumer;

public final class PushProvider {

    private static Consumer<Map<String, String>> receiver;

    private PushProvider() {
    }

    /** The app's receiver of data messages. */
    public static void setReceiver(Consumer<Map<String, String>> appReceiver) {
        receiver = appReceiver;
    }

    /** Delivers a data message to the app. */
    public static void send(Map<String, String> data) {
        // Delivery runs on the main thread, whereas FCM calls onMessageReceived on a background
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (receiver != null) {
                receiver.accept(data);
            }
        });
    }
}
