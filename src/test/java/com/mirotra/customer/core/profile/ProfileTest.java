package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class ProfileTest extends ServerTestBase {

    private NavigationActivity activity;

    private NavigationActivity openProfile() {
        // signed in, as the sign-in stand-in keeps its session
        Application.getInstance().getSharedPreferences("signin", Context.MODE_PRIVATE).edit()
                .putString("token", "signin:+79001234567").commit();
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_profile).performClick();
        return activity;
    }

    /** The row of the container whose title or text reads so. */
    private View row(String text) {
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; container != null && i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            TextView title = row.findViewById(android.R.id.title);
            TextView card = row.findViewById(R.id.profile_cardNumber);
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
        openProfile();
        waitFor(() -> row("Anna Petrova") != null && row("340 points") != null && row("Card 7700112233") != null
                && promosRow() != null);
        ImageView qr = row("Card 7700112233").findViewById(R.id.profile_barcode);
        assertNotNull(qr.getDrawable());
        assertNotNull(row("anna@example.com"));
        assertEquals("1", ((TextView) promosRow().findViewById(android.R.id.text1)).getText().toString());

        row(activity.getString(R.string.my_addresses)).performClick();
        waitFor(() -> activity.findViewById(R.id.addressList) != null);
    }

    private View promosRow() {
        ViewGroup container = activity.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).findViewById(android.R.id.text1) != null
                    && container.getChildAt(i).findViewById(android.R.id.title) == null) {
                return container.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void loginContactIsCopiedAndAnotherIsRemovedAfterConfirmation() {
        openProfile();
        waitFor(() -> row("anna@example.com") != null);
        View loginRow = (View) activity.findViewById(R.id.container).findViewById(R.id.defaultMarker).getParent();
        loginRow.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+79001234567", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("copied"));

        row("anna@example.com").performLongClick();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, options.getCount());
        options.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.data().getAsJsonObject("profile").getAsJsonArray("contacts").size() == 1);
        waitFor(() -> row("anna@example.com") == null && row("Anna Petrova") != null);
    }
}
