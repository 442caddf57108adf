// Stand-in for the Carrot quest chat SDK (customer chat and feedback), which can't be had here:
// it is off until set up with a key, and its chat is a plain dialog that sends nothing.
package com.mirotra.customer.core.common.analytics.carrot;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public final class CarrotAnalytics {

    public static final CarrotAnalytics instance = new CarrotAnalytics();

    private String apiKey;

    private CarrotAnalytics() {
    }

    public void setup(String apiKey) {
        this.apiKey = apiKey;
    }

    public boolean isEnabled() {
        return apiKey != null;
    }

    /** The chat window. */
    public void openChat(Context context) {
        new AlertDialog.Builder(context).setTitle("Chat").setMessage("The chat stand-in sends no messages.")
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
