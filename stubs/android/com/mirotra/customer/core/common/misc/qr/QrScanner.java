/*
 * Takes the code's text from a dialog, dropping beep and cameraId; dismissing it calls nothing
 * back.
 */
package com.mirotra.customer.core.common.misc.qr;

import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import callbacks.QrScannerCallback;

/**
 * Stand-in for the camera QR scanner, which needs a camera and a barcode library: it asks for the
 * code's text in a dialog and hands it on as the scanner would.
 */
public class QrScanner {

    private final Fragment fragment;
    private final QrScannerCallback callback;

    public QrScanner(Fragment fragment, boolean beep, int cameraId, QrScannerCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public void start() {
        EditText input = new EditText(fragment.requireContext());
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle("QR code (scanner stand-in)")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onScanned(input.getText().toString()))
                .show();
    }
}
