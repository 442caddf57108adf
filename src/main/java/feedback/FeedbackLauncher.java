/*
 * Opens the support chat through the analytics singleton; the class holds no state and cannot be
 * instantiated.
 */
package feedback;

import android.content.Context;

import com.mirotra.customer.core.common.analytics.carrot.CarrotAnalytics;

/** Opens the chat with the chain's support. */
public final class FeedbackLauncher {

    private FeedbackLauncher() {
    }

    public static void show(Context context) {
        CarrotAnalytics.instance.openChat(context);
    }
}
