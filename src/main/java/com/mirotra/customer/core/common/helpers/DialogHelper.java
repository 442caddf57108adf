/*
 * Builds the app's AlertDialogs: action menus, errors, information, confirmations and account
 * deletion. The create methods return a Dialog the caller still has to show; the show methods
 * display it at once and return it. A button given a null listener just closes the dialog.
 */
package com.mirotra.customer.core.common.helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ErrorMessages;

import com.mirotra.customer.core.common.misc.ContextMenuItem;

import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Builds and shows the app's simple dialogs. */
public final class DialogHelper {

    private DialogHelper() {
    }

    /** A dialog listing the items; a tap runs the item's action. */
    public static Dialog createContextMenuDialog(List<ContextMenuItem> items, Context context) {
        String[] titles = new String[items.size()];
        // titles[i] matches items.get(i), so the index the dialog reports in which picks the right
        // action.
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        return new AlertDialog.Builder(context)
                .setItems(titles, (dialog, which) -> items.get(which).getAction().call(dialog))
                .create();
    }

    /** A dialog that tells the message, not shown yet. */
    public static Dialog createErrorDialog(Fragment fragment, String message) {
        return new AlertDialog.Builder(fragment.requireContext())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** Asks before deleting the customer's account, then deletes it and starts the app over. */
    public static void showDeleteAccount(FragmentActivity activity) {
        // Deletion starts only from the remove button; cancel just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.remove_account)
                .setMessage(R.string.remove_account_warning)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.all_button_remove, (dialog, which) ->
                        Application.getInstance().getProfileRepository().deleteAccount().subscribe(
                                deleted -> Navigator.openStartScreen(activity),
                                error -> AnalyticsTracker.showMessage(activity,
                                        ErrorMessages.getErrorMessage(error, activity).getMessage())))
                .show();
    }

    /** Asks for confirmation; {@code onConfirm} runs on OK, {@code onCancel} (may be null) on cancel. */
    public static Dialog showConfirmation(Context context, String message, Runnable onConfirm, Runnable onCancel) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onConfirm.run())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    // Cancel closes the dialog even when no callback is given.
                    if (onCancel != null) {
                        onCancel.run();
                    }
                })
                .show();
    }

    /** Asks to confirm: the title, a message (may be empty), and what OK does. */
    public static Dialog showConfirmation(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        // Only OK has a listener; cancel closes the dialog and does nothing else.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** A dialog that tells the store is closed now, not shown yet. */
    public static Dialog createStoreClosedDialog(Fragment fragment, String title, String details) {
        // No dismiss listener is set, so closing this dialog triggers nothing.
        return createInfoDialog(fragment.requireContext(), title, details, null);
    }

    /** A dialog with a title and a text; {@code onDismiss} (may be null) runs when it closes. */
    public static Dialog createInfoDialog(Context context, String title, String message, DialogInterface.OnDismissListener onDismiss) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(onDismiss)
                .create();
    }
}
