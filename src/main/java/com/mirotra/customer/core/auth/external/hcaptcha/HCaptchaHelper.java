/*
 * Runs a captcha challenge and, once it yields a token, saves the profile info through the holder
 * with that token.
 */
package com.mirotra.customer.core.auth.external.hcaptcha;

import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.mirotra.customer.core.profile.utils.ProfileInfoValueHolder;

import captcha.CaptchaChallenge;
import contacts.ProfileInfo;

/** Proves to the server that a person asked: the captcha's token goes with the repeated save. */
public final class HCaptchaHelper {

    private HCaptchaHelper() {
    }

    public static void launchVerification(FragmentActivity activity, ProfileInfoValueHolder holder, ProfileInfo info) {
        // The save is subscribed inside the captcha callback, so it starts only after the token
        // arrives. On success the cast assumes the activity is an AddInfoActivity; on failure the
        // error's message is shown to the user.
        CaptchaChallenge.show(activity, token -> holder.save(info, token).subscribe(
                saved -> ((AddInfoActivity) activity).finishWithResult(),
                error -> AnalyticsTracker.showMessage(activity, ErrorMessages.getErrorMessage(error, activity).getMessage())));
    }
}
