package com.mirotra.customer.core.common.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.browse.activities.LocationEditorActivity;
import com.mirotra.customer.core.browse.activities.StoreFilterActivity;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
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

    /** Opens the location editor on the location; the chosen one comes back as "extra_chosen_location". */
    public static void openLocationEditor(Activity activity, PosLocation location, int requestCode) {
        activity.startActivityForResult(new Intent(activity, LocationEditorActivity.class)
                .putExtra("extra_chosen_location", JsonUtils.toJson(location)), requestCode);
    }

    /** Opens the store filters on the current ones; the chosen ones come back as "extra_search_filter". */
    public static void openStoreFilters(Activity activity, String filter, int requestCode) {
        activity.startActivityForResult(new Intent(activity, StoreFilterActivity.class)
                .putExtra("extra_search_filter", filter), requestCode);
    }
}
