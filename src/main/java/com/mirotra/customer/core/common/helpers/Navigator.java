package com.mirotra.customer.core.common.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.news.fragments.NewsDetailsFragment;

/** Opens the app's screens in the current activity and hands system jobs to Android. */
public final class Navigator {

    private Navigator() {
    }

    public static void openNewsDetails(Activity activity, String newsId, String title) {
        ((BaseActivity) activity).showFragment(NewsDetailsFragment.newInstance(newsId), "NewsDetailsFragment", true);
    }

    /** Opens the URL in the browser. */
    public static void openUrl(FragmentActivity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
