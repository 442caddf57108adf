/*
 * Tests the lock settings of PasscodeActivty, which read and write the static fields of
 * PasscodeSettings. A passcode entered in the dialog turns the lock on, enables the dependent rows
 * and normalises the autolock interval. A second tap turns the lock off and clears the passcode.
 * An empty entry leaves the lock off.
 */
package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.mirotra.customer.core.common.helpers.PasscodeSettings;
import com.mirotra.customer.core.profile.activities.PasscodeActivty;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @Before
    public void clearPasscode() {
        // Static fields survive between tests, so both are reset before each one. An empty
        // passcode shows the lock as off.
        PasscodeSettings.passcode = "";
        // 12345 matches no autolock choice, so the first test can see it replaced.
        PasscodeSettings.autolockIntervalMs = 12345;
    }

    @Test
    public void lockTurnsOnWithAPasscodeAndOffClearingIt() {
        PasscodeActivty activity = Robolectric.buildActivity(PasscodeActivty.class).setup().get();
        SwitchCompat lockSwitch = activity.findViewById(R.id.passcode_lockSwitch);
        assertFalse(lockSwitch.isChecked());
        // While the lock is off, the change row is disabled.
        assertFalse(activity.findViewById(R.id.passcode_changeRow).isEnabled());

        activity.findViewById(R.id.passcode_lockRow).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The helper is called statically, because this class does not extend ServerTestBase.
        EditText input = ServerTestBase.findEditText(dialog.getWindow().getDecorView());
        input.setText("2468");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper applies the updates posted after the dialog closes.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2468", PasscodeSettings.passcode);
        assertTrue(activity.findViewById(R.id.passcode_changeRow).isEnabled());
        // an interval matching no choice is replaced by fifteen minutes and saved
        assertEquals(activity.getString(R.string.autolock_fifteen_minutes),
                ((TextView) activity.findViewById(R.id.passcode_autolockValue)).getText().toString());
        // The replacement interval is also written back to PasscodeSettings.
        assertEquals(PasscodeSettings.AutolockInterval.FIFTEEN_MINUTES.msValue, PasscodeSettings.autolockIntervalMs);

        // With the lock on, tapping the row turns it off without a dialog. This clears the
        // passcode and disables the autolock row.
        activity.findViewById(R.id.passcode_lockRow).performClick();
        assertEquals("", PasscodeSettings.passcode);
        assertFalse(activity.findViewById(R.id.passcode_autolockRow).isEnabled());
    }

    @Test
    public void anEmptyPasscodeLeavesTheLockOff() {
        PasscodeActivty activity = Robolectric.buildActivity(PasscodeActivty.class).setup().get();
        activity.findViewById(R.id.passcode_lockRow).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog was confirmed with nothing typed.
        shadowOf(Looper.getMainLooper()).idle();

        // An empty entry sets no passcode, so the switch and the change row stay off.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.passcode_lockSwitch)).isChecked());
        assertFalse(activity.findViewById(R.id.passcode_changeRow).isEnabled());
    }
}
