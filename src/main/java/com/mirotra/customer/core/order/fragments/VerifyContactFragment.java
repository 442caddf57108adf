/*
 * Shows a dialog with a number field for the code the server sends. sendCode runs at creation when
 * asked, and again from the resend button. The confirm button posts the typed code; on success the
 * parent hears true and the dialog closes. Errors from either call appear on the field, and the
 * Cancel button reports false.
 */
package com.mirotra.customer.core.order.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ErrorMessages;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * Confirms the customer's login contact: the server sends a code, the customer types it in. The
 * parent fragment hears the outcome as {@link OnContactVerifiedListener}.
 */
public class VerifyContactFragment extends DialogFragment {

    /** Hears whether the contact was verified. */
    public interface OnContactVerifiedListener {
        void onContactVerified(VerifyContactFragment fragment, boolean verified);
    }

    private EditText codeInput;

    /**
     * @param cancelable whether back or a tap outside may close the dialog
     * @param sendCode   whether the code is sent as soon as the dialog opens
     */
    public static VerifyContactFragment newInstance(boolean cancelable, boolean sendCode) {
        Bundle args = new Bundle();
        args.putBoolean("cancelable", cancelable);
        args.putBoolean("send_code", sendCode);
        VerifyContactFragment fragment = new VerifyContactFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments on every creation, because a recreated dialog needs the flag
        // again.
        setCancelable(requireArguments().getBoolean("cancelable"));
        // Runs only on the first creation, so turning the device does not send another code.
        if (savedInstanceState == null && requireArguments().getBoolean("send_code")) {
            sendCode();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        codeInput = new EditText(requireContext());
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setHint(R.string.verify_contact_code);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.verify_contact_title)
                .setView(codeInput)
                .setPositiveButton(R.string.verify_contact_confirm, null)
                .setNeutralButton(R.string.verify_contact_resend, null)
                .setNegativeButton(android.R.string.cancel, (d, which) -> notifyListener(false))
                .create();
        // the buttons' own listeners would close the dialog before the server answers
        dialog.setOnShowListener(d -> {
            // getButton returns the buttons only once the dialog is shown, which is why the
            // listeners are set here. These listeners leave the dialog open.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> confirm());
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(v -> sendCode());
        });
        return dialog;
    }

    private void sendCode() {
        // The success value is ignored; only an error reaches the screen, on the field.
        Application.getInstance().getApi().sendVerificationCode()
                .subscribe(sent -> { }, this::showError);
    }

    private void confirm() {
        // The text is sent as typed. The dialog stays open until the server accepts it, so a wrong
        // code can be retyped.
        Application.getInstance().getApi().confirmVerificationCode(codeInput.getText().toString())
                .subscribe(confirmed -> {
                    notifyListener(true);
                    // The answer may arrive after the fragment's state is saved, when a plain
                    // dismiss would throw.
                    dismissAllowingStateLoss();
                }, this::showError);
    }

    private void showError(Throwable error) {
        // sendCode can run from onCreate before onCreateDialog has built the field, and answers
        // can also arrive after the dialog is gone. In both cases the error is skipped.
        if (codeInput != null && isAdded()) {
            codeInput.setError(ErrorMessages.getErrorMessage(error, requireContext()).getMessage());
        }
    }

    private void notifyListener(boolean verified) {
        // Only the parent fragment is told. A missing parent, or one that does not implement the
        // interface, hears nothing.
        if (getParentFragment() instanceof OnContactVerifiedListener) {
            ((OnContactVerifiedListener) getParentFragment()).onContactVerified(this, verified);
        }
    }
}
