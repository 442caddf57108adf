/*
 * Shows the message as a short toast on the given context; a null context makes the call do
 * nothing instead of throwing.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user. */
public final class MessageHelper {

    private MessageHelper() {
    }

    public static void showMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
