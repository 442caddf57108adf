/*
 * Maps a Throwable to user-facing text in priority order: a PosErrorContainer's server message
 * first, then a network message for an IOException thrown directly or set as the cause, then a
 * general fallback. createErrorDialog puts the result in an AlertDialog with only an OK button.
 */
package com.mirotra.customer.core.common.network;

import android.app.Dialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.common.network.errors.PosErrorContainer;

import java.io.IOException;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Turns a failure into the text a screen shows. */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static ErrorMessage getErrorMessage(Throwable error, Fragment fragment) {
        // requireContext throws IllegalStateException when the fragment isn't attached, so call
        // this only while it is attached.
        return getErrorMessage(error, fragment.requireContext());
    }

    /**
     * The server's own message for an API error, a connection message for an I/O failure, and a
     * general message for anything else.
     */
    public static ErrorMessage getErrorMessage(Throwable error, Context context) {
        // A PosErrorContainer with no message falls through to the later checks and, as it isn't
        // an IOException, gets the general text.
        if (error instanceof PosErrorContainer && error.getMessage() != null) {
            return new ErrorMessage(error.getMessage());
        }
        if (error instanceof IOException || error.getCause() instanceof IOException) {
            return new ErrorMessage(context.getString(R.string.error_network));
        }
        return new ErrorMessage(context.getString(R.string.error_unknown));
    }

    /** A dialog that tells the failure's message, not shown yet. */
    public static Dialog createErrorDialog(Throwable error, Fragment fragment) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(fragment.requireContext())
                .setMessage(getErrorMessage(error, fragment).getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** A message to show to the user. */
    public static class ErrorMessage {
        private final String message;

        public ErrorMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
