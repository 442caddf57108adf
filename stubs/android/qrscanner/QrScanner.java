// Stand-in for the device camera's QR code scanner, which can't be had here: a dialog takes
// the code as text, as the scanner would read it from a table's sticker.
package qrscanner;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import rx.functions.Action1;

public final class QrScanner {

    private QrScanner() {
    }

    /** Reads one code; onCode gets it unless the customer cancels. */
    public static void scan(Activity activity, Action1<String> onCode) {
        EditText input = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("Scan the QR code").setView(input)
                .setPositiveButton(android.R.string.ok, (d, w) -> onCode.call(input.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
