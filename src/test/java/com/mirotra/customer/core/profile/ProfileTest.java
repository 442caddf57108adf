/*
 * Tests the profile tab of NavigationActivity against the fake server: the overview rows, the
 * refusal while signed out, signing in with a new phone, copying the login contact and removing
 * another. openProfile and the static row are shared with AddressesTest and EditProfileTest. Rows
 * are found by scanning the children of the container for a matching title or card number.
 * promosRow instead picks the one child with a text1 but no title.
 */
package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class ProfileTest extends ServerTestBase {

    /**
     * Set by each test before row(String) and promosRow read it.
     */
    private NavigationActivity activity;

    /** The launcher, signed in as the seed's customer, with the profile tab open. */
    static NavigationActivity openProfile() {
        // The sign-in happens before the activity is built, so the tab loads the seed customer.
        signIn();
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_profile).performClick();
        return activity;
    }

    private View row(String text) {
        return row(activity, text);
    }

    /** The row of the profile whose title or text reads so. */
    static View row(Activity activity, String text) {
        ViewGroup container = activity.findViewById(R.id.container);
        // A missing container gives null rather than throwing, so waitFor can keep polling while
        // the tab builds.
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView title = row.findViewById(android.R.id.title);
            TextView card = row.findViewById(R.id.profile_cardNumber);
            // A row matches on its title or on its card number text. && binds tighter than ||, so
            // each view is null-checked before it is read.
            if (title != null && text.contentEquals(title.getText()) || card != null && text.contentEquals(card.getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void overviewShowsCardPointsPromosNameAndContactsAndItsRowsOpenTheirScreens() {
        // an ended promo is not counted as active
        server.data().getAsJsonArray("personalPromos").get(0).getAsJsonObject().addProperty("validTo", "2020-01-01T00:00:00");
        // The promo is ended on the server before the profile opens, so the loaded data already
        // has the past date.
        activity = openProfile();
        waitFor(() -> row("Anna Petrova") != null && row("340 points") != null && row("Card 7700112233") != null
                && promosRow() != null);
        ImageView qr = row("Card 7700112233").findViewById(R.id.profile_barcode);
        assertNotNull(qr.getDrawable());
        assertNotNull(row("anna@example.com"));
        // With the first promo ended, the active promo count shown is 1.
        assertEquals("1", ((TextView) promosRow().findViewById(android.R.id.text1)).getText().toString());

        // The addresses row opens the screen holding the address list.
        row(activity.getString(R.string.my_addresses)).performClick();
        waitFor(() -> activity.findViewById(R.id.addressList) != null);
    }

    @Test
    public void signedOutTheProfileIsRefusedAndANewPhoneSeesItsOwnEmptyProfile() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_profile).performClick();
        // Signed out, the tab shows its error view instead of the profile.
        waitFor(() -> activity.findViewById(R.id.error_ui).isShown());
        assertEquals("Sign in first", ((TextView) activity.findViewById(R.id.error_label)).getText().toString());

        activity.findViewById(R.id.tab_home).performClick();
        waitFor(() -> activity.findViewById(R.id.homescreen_login) != null);
        activity.findViewById(R.id.homescreen_login).performClick();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText phone = findEditText(signIn.getWindow().getDecorView());
        // An empty phone is refused, and the dialog stays open with a field error.
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(signIn.isShowing() && phone.getError() != null);
        phone.setText("+79005550000");
        // A phone unknown to the seed signs in as a new customer.
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // a new customer without a birth date: the rows after the name show, the seed customer's data doesn't
        activity.findViewById(R.id.tab_profile).performClick();
        // The add contact row shows that the new customer's profile has loaded.
        waitFor(() -> row(activity.getString(R.string.add_contact)) != null);
        assertNull(row("Anna Petrova"));
        assertNull(row("340 points"));
        // The new customer has no card, so no card number view exists anywhere.
        assertNull(activity.findViewById(R.id.profile_cardNumber));
        assertNull(promosRow());
    }

    private View promosRow() {
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            // The promos row is the child that has a text1 view but no title.
            if (container.getChildAt(i).findViewById(android.R.id.text1) != null
                    && container.getChildAt(i).findViewById(android.R.id.title) == null) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void loginContactIsCopiedAndAnotherIsRemovedAfterConfirmation() {
        activity = openProfile();
        waitFor(() -> row("anna@example.com") != null);
        // The login contact's row is the parent of the default marker.
        View loginRow = (View) activity.findViewById(R.id.container).findViewById(R.id.defaultMarker).getParent();
        loginRow.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Clicking the login contact copies its value to the clipboard and shows a toast.
        assertEquals("+79001234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("copied"));

        row("anna@example.com").performLongClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A long press on another contact offers two options; the first removes it after a
        // confirmation.
        assertEquals(2, options.getCount());
        options.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> profile().getAsJsonArray("contacts").size() == 1);
        // The removed row is gone while the name row remains, which shows the profile reloaded
        // rather than emptied.
        waitFor(() -> row("anna@example.com") == null && row("Anna Petrova") != null);
    }
}
