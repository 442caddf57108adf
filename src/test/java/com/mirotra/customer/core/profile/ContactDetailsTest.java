/*
 * Tests the contact editor AddInfoActivity, opened through Navigator.openContactDetails with a
 * ProfileInfo that wraps a ContactDto. The first test checks the value locally, passes the
 * server's dialog step and reads the saved value from the server's data through email. The second
 * test leaves the editor while the change is being sent and expects nothing to crash.
 */
package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.profile.activities.AddInfoActivity;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import contacts.ProfileInfo;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class ContactDetailsTest extends ServerTestBase {

    private JsonObject email() {
        // The second entry of the server's contacts, which the first test expects to hold the
        // changed email.
        return profile().getAsJsonArray("contacts").get(1).getAsJsonObject();
    }

    @Test
    public void changingAContactChecksTheValueAndPassesTheCaptchaTheServerAsks() {
        signIn();
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // the profile screen has loaded the profile before
        boolean[] loaded = {false};
        // Loading the profile forced from the server primes the repository as the profile screen
        // would. The one-element array lets the lambda set a flag that waitFor can poll.
        Application.getInstance().getProfileRepository().getProfile(true).subscribe(p -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        ContactDto contact = new ContactDto();
        contact.contactType = ContactDto.ContactType.EMAIL;
        contact.contactValue = "anna@example.com";
        // The navigator only records the start intent; the editor is then built from that intent.
        Navigator.openContactDetails(home, new ProfileInfo(contact));
        AddInfoActivity editor = Robolectric.buildActivity(AddInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        EditText value = editor.findViewById(R.id.info_value);
        // The editor is prefilled with the value of the contact it was given.
        assertEquals("anna@example.com", value.getText().toString());

        value.setText("not an address");
        editor.findViewById(R.id.submit).performClick();
        // A value that is not an email address is refused locally with a field error.
        assertNotNull(value.getError());

        value.setText("anna@new.example");
        editor.findViewById(R.id.submit).performClick();
        // After a valid submit the server asks for the captcha step, shown as a dialog. Its
        // positive button passes the step, and the change completes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(editor::isFinishing);
        // The server stored the new value, and the editor finished.
        assertEquals("anna@new.example", email().get("contactValue").getAsString());
    }

    @Test
    public void leavingTheEditorWhileTheChangeIsSentLeavesTheAppRunning() {
        signIn();
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ContactDto contact = new ContactDto();
        contact.contactType = ContactDto.ContactType.EMAIL;
        contact.contactValue = "anna@example.com";
        Navigator.openContactDetails(home, new ProfileInfo(contact));
        ActivityController<AddInfoActivity> controller = Robolectric.buildActivity(AddInfoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        ((EditText) controller.get().findViewById(R.id.info_value)).setText("anna@new.example");
        // Submit, back press and full teardown run inside failOnCrash, while this thread holds the
        // monitor of server.data().
        failOnCrash(() -> {
            // the server answers once the editor has been left
            synchronized (server.data()) {
                controller.get().findViewById(R.id.submit).performClick();
                controller.get().getOnBackPressedDispatcher().onBackPressed();
                controller.pause().stop().destroy();
            }
            // Waiting one more second lets the delayed reply reach the torn-down editor within the
            // test.
            long answered = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > answered);
        });
    }
}
