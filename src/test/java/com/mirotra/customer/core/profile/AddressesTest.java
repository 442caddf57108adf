/*
 * Tests the saved addresses list against the fake server of ServerTestBase. The tests cover
 * removal with a confirmation, adding with required fields, phone verification and the handover of
 * the default mark, and leaving the editor while a save runs. openList signs in through
 * ProfileTest, opens the profile and taps the addresses row. rows reports what the list shows, and
 * serverAddresses reports what the server stored. Each test compares the two.
 */
package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class AddressesTest extends ServerTestBase {

    /**
     * The profile loads asynchronously, so the addresses row is waited for before it is clicked.
     */
    private NavigationActivity openList() {
        NavigationActivity activity = ProfileTest.openProfile();
        waitFor(() -> ProfileTest.row(activity, activity.getString(R.string.my_addresses)) != null);
        ProfileTest.row(activity, activity.getString(R.string.my_addresses)).performClick();
        return activity;
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.addressList);
        // Returns -1 while the list is missing, has no adapter or is not visible. A waitFor on a
        // count therefore only matches a list actually on screen. For example, a hidden list
        // holding two items still gives -1.
        return list == null || list.getAdapter() == null || list.getVisibility() != View.VISIBLE ? -1 : list.getAdapter().getItemCount();
    }

    private int serverAddresses() {
        // Counts the addresses in the server's profile JSON, not on screen.
        return profile().getAsJsonArray("addresses").size();
    }

    @Test
    public void removingAnAddressAsksFirstThenReloads() {
        NavigationActivity activity = openList();
        // The seed data starts with two addresses.
        waitFor(() -> rows(activity) == 2);
        RecyclerView list = activity.findViewById(R.id.addressList);
        // The first view holder may not be laid out yet right after the adapter fills.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.address_menu).performClick();

        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        // The first menu item starts removal, which asks for confirmation before anything is sent.
        items.performItemClick(items.getChildAt(0), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // After confirming, the list reloads from the server with one address left.
        waitFor(() -> rows(activity) == 1);
        assertEquals(1, serverAddresses());
    }

    @Test
    public void newAddressNeedsTheRequiredFieldsAndAVerifiedPhoneAndIsTheOnlyDefault() {
        NavigationActivity list = openList();
        waitFor(() -> rows(list) == 2);
        list.findViewById(R.id.addButton).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AddAddressActivity editor = Robolectric.buildActivity(AddAddressActivity.class, started).setup().get();

        // Saving an empty form flags country and full address as required, while zip stays
        // optional.
        editor.findViewById(R.id.profile_saveAddress).performClick();
        assertNotNull(((EditText) editor.findViewById(R.id.profile_addressCountry)).getError());
        assertNotNull(((EditText) editor.findViewById(R.id.profile_fullAddress)).getError());
        assertNull(((EditText) editor.findViewById(R.id.profile_addressZip)).getError());

        ((EditText) editor.findViewById(R.id.profile_addressCountry)).setText("Russia");
        ((EditText) editor.findViewById(R.id.profile_addressCity)).setText("Moscow");
        ((EditText) editor.findViewById(R.id.profile_fullAddress)).setText("1 Lenina St");
        ((CompoundButton) editor.findViewById(R.id.profile_defaultSwitch)).setChecked(true);
        editor.findViewById(R.id.profile_saveAddress).performClick();

        // the server refuses until the phone is confirmed with the code it sent
        waitFor(() -> server.data().has("verificationCode") && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The verification dialog holds a single EditText, found by searching its decor view.
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText code = findEditText(verify.getWindow().getDecorView());
        // A code that does not match is refused, and the dialog stays open with an error on the
        // field.
        code.setText("0");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> code.getError() != null);
        assertTrue(verify.isShowing());

        // The code the server stored in its data is typed in, so the check passes and the address
        // is saved.
        code.setText(server.data().get("verificationCode").getAsString());
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);
        // The new address is appended as the third, at index 2.
        assertEquals(3, serverAddresses());
        JsonObject saved = profile().getAsJsonArray("addresses").get(2).getAsJsonObject();
        assertEquals("1 Lenina St", saved.get("address").getAsString());
        // the new default takes the mark from the old one
        assertTrue(saved.get("isDefault").getAsBoolean());
        // The address at index 0, the previous default, lost the mark, so only one address stays
        // default.
        assertFalse(profile().getAsJsonArray("addresses").get(0).getAsJsonObject().get("isDefault").getAsBoolean());

        // Handing the editor's result back to the list makes it reload, and it then shows three
        // rows. The final idle runs any tasks still queued on the main looper.
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitFor(() -> rows(list) == 3);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheEditorWhileItsSaveIsUnderWayLeavesTheAppRunning() {
        NavigationActivity list = openList();
        waitFor(() -> rows(list) == 2);
        list.findViewById(R.id.addButton).performClick();
        ActivityController<AddAddressActivity> controller = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        AddAddressActivity editor = controller.get();
        ((EditText) editor.findViewById(R.id.profile_addressCountry)).setText("Russia");
        ((EditText) editor.findViewById(R.id.profile_addressCity)).setText("Moscow");
        ((EditText) editor.findViewById(R.id.profile_fullAddress)).setText("1 Lenina St");
        failOnCrash(() -> {
            // the server answers once the editor has been left
            synchronized (server.data()) {
                editor.findViewById(R.id.profile_saveAddress).performClick();
                editor.getOnBackPressedDispatcher().onBackPressed();
                controller.pause().stop().destroy();
            }
            // After the teardown the test waits a further second. The late reply is then delivered
            // to the destroyed editor while failOnCrash still watches.
            long answered = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > answered);
        });
    }
}
