package com.mirotra.customer.core.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import signin.SignIn;
import contacts.ProfileInfo;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.browse.activities.LocationEditorActivity;
import com.mirotra.customer.core.browse.activities.StoreFilterActivity;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.news.fragments.NewsDetailsFragment;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.profile.activities.AddCardActivity;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.mirotra.customer.core.profile.activities.EditProfileActivity;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.profile.fragments.ProfileAddressesFragment;
import com.mirotra.customer.core.promo.fragments.PromoFragment;

/** Opens the app's screens in the current activity and hands system jobs to Android. */
public final class Navigator {

    private Navigator() {
    }

    public static void openNewsDetails(Activity activity, String newsId, String title) {
        ((BaseActivity) activity).showFragment(NewsDetailsFragment.newInstance(newsId), "NewsDetailsFragment", true);
    }

    public static void openPromo(Activity activity, String couponId, String name) {
        ((BaseActivity) activity).showFragment(PromoFragment.newInstance(couponId), "PromoFragment", true);
    }

    /** Selects the top-level screen's tab, showing the screen afresh. */
    public static void openScreen(Activity activity, AppScreen screen) {
        ((NavigationActivity) activity).openScreen(screen);
    }

    /** The menu, where the customer starts an order. */
    public static void openMenu(Context context) {
        openScreen(activityOf(context), AppScreen.MENU);
    }

    /**
     * Opens the menu item; until the menu screens are built, the menu tab. The source tag names
     * the screen the item is shown in.
     */
    public static void openItem(Context context, String sourceTag, String itemId) {
        openMenu(context);
    }

    /** The sign-in; a signed-in customer gets a fresh home screen. */
    public static void openLogin(FragmentActivity activity) {
        SignIn.show(activity, () -> openScreen(activity, AppScreen.HOME));
    }

    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** The chain's help pages in the browser. */
    public static void openHelp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + AppConfig.SERVER_HOST + "/help")));
    }

    public static void openProfileEdit(FragmentActivity activity, ProfileDto profile) {
        activity.startActivityForResult(EditProfileActivity.createIntent(activity, JsonUtils.toJson(profile)),
                RequestCodes.EDIT_PROFILE);
    }

    /** Lets the customer pick a picture from the gallery. */
    public static void openGallery(FragmentActivity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RequestCodes.PICK_PHOTO);
    }

    /** Back to the launcher's first screen, as after a fresh start. */
    public static void openStartScreen(Context context) {
        context.startActivity(new Intent(context, NavigationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void openContactDetails(NavigationActivity activity, ProfileInfo info) {
        activity.startActivityForResult(AddInfoActivity.createIntent(activity, info), RequestCodes.CONTACT_DETAILS);
    }

    public static void openAddCard(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, AddCardActivity.class));
    }

    public static void openAddressList(FragmentActivity activity) {
        ((BaseActivity) activity).showFragment(ProfileAddressesFragment.newInstance(), "ProfileAddressesFragment", true);
    }

    public static void openAddress(BaseActivity activity, Address address) {
        activity.startActivityForResult(AddAddressActivity.createIntent(activity, address), RequestCodes.REQUEST_EDIT_ADDRESS);
    }

    public static void openAddAddress(BaseActivity activity) {
        activity.startActivityForResult(AddAddressActivity.createIntent(activity, null), RequestCodes.REQUEST_ADD_ADDRESS);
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
