// Stand-in for the hCaptcha SDK (a hosted human-verification service that can't be had here): it
// asks the person to confirm in a plain dialog and hands back a one-off token.
package captcha;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.UUID;

import rx.functions.Action1;

public final class CaptchaChallenge {

    private CaptchaChallenge() {
    }

    /** Shows the challenge; a confirmation passes a token to {@code onToken}. */
    public static void show(Activity activity, Action1<String> onToken) {
        // Cancel calls nothing back; hCaptcha's SDK reports a closed challenge as a failure.
        new AlertDialog.Builder(activity)
                .setMessage("Confirm that you are a person")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onToken.call("captcha-" + UUID.randomUUID()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
