package com.mirotra.customer.core.common.helpers;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/** Builds and shows the app's simple dialogs. */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** Asks for confirmation; {@code onConfirm} runs on OK, {@code onCancel} (may be null) on cancel. */
    public static Dialog showConfirmation(Context context, String message, Runnable onConfirm, Runnable onCancel) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }
}
