/*
 * Shows the passcode settings fragment and edits the passcode held in PasscodeSettings' static
 * field, saving after every change. Enabling the lock opens a digits-only dialog. However that
 * dialog closes, the settings fragment is shown again, so it reflects what is stored. The toolbar
 * is set up only when something calls setupToolbar(), not in onCreate.
 */
package com.mirotra.customer.core.profile.activities;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.helpers.PasscodeSettings;
import com.mirotra.customer.core.profile.fragments.PasscodeConfigureFragment;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Hosts the passcode settings and sets, changes and clears the passcode. */
public class PasscodeActivty extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        if (savedInstanceState == null) {
            showFragment(PasscodeConfigureFragment.newInstance(), "PasscodeConfigureFragment", false);
        }
    }

    /** The screen's toolbar, titled, with back. */
    public void setupToolbar() {
        setupToolbar(findViewById(R.id.app_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.configure_passcode);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen rather than navigating to a parent activity.
        finish();
        return true;
    }

    /** Asks for a new passcode and stores it; the settings then show what is stored. */
    public void showChangePasscode() {
        EditText input = new EditText(this);
        // Numbers only, with the typed characters masked as a password.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(this)
                .setTitle(R.string.passcode_enter)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // An empty entry stores nothing, so pressing OK with no digits keeps the
                    // previous passcode.
                    if (input.length() > 0) {
                        PasscodeSettings.passcode = input.getText().toString();
                        PasscodeSettings.save();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> showFragment(PasscodeConfigureFragment.newInstance(), "PasscodeConfigureFragment", false))
                .show();
    }

    /** Turning the lock on asks for a passcode; turning it off clears the stored one. */
    public void setPasscodeEnabled(boolean enabled) {
        if (enabled) {
            showChangePasscode();
        } else {
            PasscodeSettings.passcode = "";
            PasscodeSettings.save();
        }
    }
}
