/*
 * Routes the app's screen changes. In-app screens are pushed as fragments onto the current
 * BaseActivity or picked as tabs of the NavigationActivity. Editors are started for a result, and
 * the request code tells the caller which answer came back. Browsing, dialing, the gallery and the
 * settings page go to other apps through implicit intents. Most methods cast the activity they get
 * to BaseActivity or NavigationActivity, so they must be called from one of those, or the cast
 * throws.
 */
package com.mirotra.customer.core.common.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.config.AppConfig;
import kh.MenuRepository;
import signin.SignIn;
import contacts.ProfileInfo;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.base.activities.BaseNavigationActivity;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;
import com.mirotra.customer.core.payment.activities.PaymentActivity;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.store.misc.AddNewAddressParams;
import com.mirotra.customer.core.common.misc.qr.QrScanner;
import com.mirotra.customer.core.browse.activities.LocationEditorActivity;
import com.mirotra.customer.core.browse.activities.StoreFilterActivity;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.news.fragments.NewsDetailsFragment;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.profile.activities.AddCardActivity;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.mirotra.customer.core.profile.activities.EditProfileActivity;
import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.profile.fragments.ProfileAddressesFragment;
import com.mirotra.customer.core.promo.fragments.PromoFragment;
import com.mirotra.customer.core.common.application.Application;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Opens the app's screens in the current activity and hands system jobs to Android. */
public final class Navigator {

    private Navigator() {
    }

    /**
     * Needs a BaseActivity. The news screen is pushed as a fragment under a fixed tag, so it can
     * be found again by that tag.
     */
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
        // The context may be a wrapper, such as a themed one, so it is unwrapped to its activity
        // first, because openScreen needs the NavigationActivity itself.
        openScreen(activityOf(context), AppScreen.MENU);
    }

    /**
     * Opens the menu item: the home content names no store, so the menu tab, where the store the
     * customer opens shows the item. The source tag names the screen the item is shown in.
     */
    public static void openItem(Context context, String sourceTag, String itemId) {
        // The item is handed to the menu repository before the tab switch, so the request is
        // already recorded when the menu screen comes up.
        MenuRepository.getInstance().requestItem(itemId);
        openMenu(context);
    }

    /** The sign-in stand-in; a sign-in reaches the activity's screens as a LOGIN_REQUEST result. */
    public static void openLogin(FragmentActivity activity) {
        // When sign-in succeeds, the callback hands LOGIN_REQUEST with RESULT_OK and no data to
        // deliverResult, so screens handle it like any activity result.
        SignIn.show(activity, () -> ((BaseActivity) activity).deliverResult(RequestCodes.LOGIN_REQUEST, Activity.RESULT_OK, null));
    }

    /**
     * Peels ContextWrapper layers until an Activity is reached. The context must be an Activity or
     * wrap one, because any other context fails the cast to ContextWrapper.
     */
    private static Activity activityOf(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /** The chain's help pages in the browser. */
    public static void openHelp(Context context) {
        // The help address is built from the configured server host.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + AppConfig.SERVER_HOST + "/help")));
    }

    public static void openProfileEdit(FragmentActivity activity, ProfileDto profile) {
        // The profile travels to the editor as a JSON string, and the answer comes back under
        // EDIT_PROFILE.
        activity.startActivityForResult(EditProfileActivity.createIntent(activity, JsonUtils.toJson(profile)),
                RequestCodes.EDIT_PROFILE);
    }

    /** Lets the customer pick a picture from the gallery. */
    public static void openGallery(FragmentActivity activity) {
        // ACTION_PICK with an image MIME type lets any gallery app answer, and the chosen picture
        // returns under PICK_PHOTO.
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), RequestCodes.PICK_PHOTO);
    }

    /** Back to the launcher's first screen, as after a fresh start. */
    public static void openStartScreen(Context context) {
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so NavigationActivity ends
        // up alone. NEW_TASK also lets a non-activity context start it.
        context.startActivity(new Intent(context, NavigationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    public static void openContactDetails(NavigationActivity activity, ProfileInfo info) {
        // Starting the editor with existing contact info answers under CONTACT_DETAILS. Adding a
        // new contact uses ADD_CONTACT, which keeps the two results apart.
        activity.startActivityForResult(AddInfoActivity.createIntent(activity, info), RequestCodes.CONTACT_DETAILS);
    }

    public static void openPasscode(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, PasscodeActivty.class));
    }

    /** The contact editor with no contact: the customer adds one. */
    public static void openAddContact(FragmentActivity activity) {
        // A null info puts the editor in add mode.
        activity.startActivityForResult(AddInfoActivity.createIntent(activity, null), RequestCodes.ADD_CONTACT);
    }

    public static void openAddCard(FragmentActivity activity) {
        activity.startActivity(new Intent(activity, AddCardActivity.class));
    }

    public static void openAddressList(FragmentActivity activity) {
        ((BaseActivity) activity).showFragment(ProfileAddressesFragment.newInstance(), "ProfileAddressesFragment", true);
    }

    public static void openAddress(BaseActivity activity, Address address) {
        // The same editor serves editing and adding. The request code and a null or set address
        // are what tell the two apart.
        activity.startActivityForResult(AddAddressActivity.createIntent(activity, address), RequestCodes.REQUEST_EDIT_ADDRESS);
    }

    public static void openAddAddress(BaseActivity activity) {
        // With no address the editor starts empty, and its answer comes back under
        // REQUEST_ADD_ADDRESS rather than REQUEST_EDIT_ADDRESS.
        activity.startActivityForResult(AddAddressActivity.createIntent(activity, null), RequestCodes.REQUEST_ADD_ADDRESS);
    }

    /** A new address from the order; the saved one comes back for ADDRESS_REQUEST as "extra_profile_address". */
    public static void openAddAddress(FragmentActivity activity, AddNewAddressParams params) {
        // ADDRESS_REQUEST keeps this answer apart from the profile's own add-address flow, which
        // uses REQUEST_ADD_ADDRESS.
        activity.startActivityForResult(AddAddressActivity.createIntent(activity, null), RequestCodes.ADDRESS_REQUEST);
    }

    /** Opens the URL in the browser. */
    public static void openUrl(FragmentActivity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** Opens the location editor on the location; the chosen one comes back as "extra_chosen_location". */
    public static void openLocationEditor(Activity activity, PosLocation location, int requestCode) {
        // The starting location is sent as JSON under the same key that the chosen location comes
        // back under.
        activity.startActivityForResult(new Intent(activity, LocationEditorActivity.class)
                .putExtra("extra_chosen_location", JsonUtils.toJson(location)), requestCode);
    }

    /** Opens the store filters on the current ones; the chosen ones come back as "extra_search_filter". */
    public static void openStoreFilters(Activity activity, String filter, int requestCode) {
        // The current filter string goes in unchanged, and the caller's request code marks the
        // answer.
        activity.startActivityForResult(new Intent(activity, StoreFilterActivity.class)
                .putExtra("extra_search_filter", filter), requestCode);
    }

    /** The customer's order at the store: its cart without an order id, else the placed order. */
    public static void openOrder(Activity activity, String orderId, String storeId, String vdId) {
        ((BaseActivity) activity).showFragment(OrderHolderFragment.newInstance(orderId, storeId, 1, false, vdId, false),
                "OrderHolderFragment", true);
    }

    public static void openWebPage(Activity activity, String url, String title, boolean inApp) {
        // The page always opens in whatever app handles ACTION_VIEW for the URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The store's menu, kept in the menu tab. */
    public static void openMenu(Activity activity, String storeId, String vdId) {
        openScreen(activity, AppScreen.MENU);
    }

    public static void openLink(Activity activity, String title, String url, boolean inApp, String vdId, boolean finish) {
        openWebPage(activity, url, title, inApp);
    }

    /** The chain's menu web page. */
    public static void openWebView(Activity activity, String tenantId, String name, boolean inApp) {
        // The address comes from the tenant repository of the running Application.
        openWebPage(activity, Application.getInstance().getTenantRepository().getWebMenuUrl(), name, inApp);
    }

    /** Scans a table's QR code (the code is the table's id) and opens the store's order at that table. */
    public static void openQrScreen(Activity activity, String storeId, String vdId) {
        // The scanner is tied to whatever fragment currently sits in the fragment container.
        Fragment screen = ((BaseActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // An empty scan falls back to the given vdId; otherwise the scanned text is used as the
        // vdId. The order id is null, so the store's cart opens. For example, a scan of "" opens
        // the cart with the caller's vdId.
        new QrScanner(screen, true, 0, code -> openOrder(activity, null, storeId,
                code.toString().isEmpty() ? vdId : code.toString())).start();
    }

    /** The dialer with the number filled in. */
    public static void callPhone(BaseActivity activity, String phone) {
        // Uri.fromParts builds the tel URI from the raw number. ACTION_DIAL only fills in the
        // dialer, so the app needs no call permission.
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    public static void openSystemSettings(Activity activity) {
        // Opens the system's details page for this app's own package, where the user can grant
        // permissions.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    /** A dialog with the message; a user error (the customer can fix it) gets no error title. */
    public static void showErrorDialog(Activity activity, String message, boolean userError) {
        // The OK button has no listener, so tapping it just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (!userError) {
            builder.setTitle(R.string.error);
        }
        builder.show();
    }

    public static void showMessageDialog(Activity activity, String title, String message, boolean cancelable, String vdId, boolean finish) {
        // With finish set, OK also closes the activity. Otherwise OK only dismisses the dialog,
        // and cancelable decides whether back or an outside tap can close it.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, finish ? (d, which) -> activity.finish() : null)
                .show();
    }

    /** The payment screen for the order, paid with the instrument. */
    public static Intent createPaymentIntent(BaseNavigationActivity activity, String orderId, PaymentInstrument instrument) {
        // Only builds the intent. The caller decides how to start it and which request code to
        // use.
        return new Intent(activity, PaymentActivity.class)
                .putExtra(PaymentActivity.EXTRA_ORDER_ID, orderId)
                .putExtra(PaymentActivity.EXTRA_INSTRUMENT, instrument);
    }

    /** Back to the launcher, which shows the paid (or still unpaid) order; {@code finish} closes this screen. */
    public static void openPaymentResult(FragmentActivity activity, String orderId, String paymentId, boolean paid,
                                         String message, boolean finish) {
        // CLEAR_TOP with SINGLE_TOP closes the screens above an existing NavigationActivity and
        // hands this intent to that instance, instead of stacking a new one.
        activity.startActivity(new Intent(activity, NavigationActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(NavigationActivity.EXTRA_ORDER_ID, orderId));
        if (finish) {
            // Finishing only after the start keeps this screen in place until the launcher is on
            // its way.
            activity.finish();
        }
    }
}
