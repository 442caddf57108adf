/*
 * Runs the passcode settings screen: a lock switch, a change-passcode row, and an autolock
 * interval picker stored in the static PasscodeSettings. The switch starts checked when a passcode
 * is stored. Turning it on or off tells PasscodeActivty to change the lock and enables or disables
 * the dependent rows. While enabled, the current interval is shown, with a stored value that
 * matches no option replaced by fifteen minutes and saved. A popup menu lists every interval, and
 * each choice is written to PasscodeSettings and saved.
 */
package com.mirotra.customer.core.profile.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SwitchCompat;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.PasscodeSettings;
import com.mirotra.customer.core.profile.activities.PasscodeActivty;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PasscodeConfigureFragment extends BaseFragment {

    private static final String TAG = "PasscodeConfigureFragment";

    private SwitchCompat lockSwitch;
    private View changePasscodeRow;
    private View autolockRow;
    private View autolockText;
    private TextView autolockValue;
    /**
     * Rebuilt each time the rows are enabled and set to null when they are disabled; the row's
     * click listener is removed at the same time, so the row never tries to show a null menu.
     */
    private PopupMenu autolockMenu;

    private PasscodeActivty getPasscodeActivity() {
        return (PasscodeActivty) getActivity();
    }

    private void onLockRowClicked(View v) {
        lockSwitch.setChecked(!lockSwitch.isChecked());
    }

    private void onChangePasscodeClicked(View v) {
        startPasscodeSetup();
    }

    private void onLockSwitchChanged(CompoundButton buttonView, boolean isOn) {
        setPasscodeEnabled(isOn);
    }

    private void onAutolockRowClicked(View v) {
        registerPopupMenu(autolockMenu);
        autolockMenu.show();
    }

    private boolean onAutolockIntervalSelected(PasscodeSettings.AutolockInterval interval, MenuItem item) {
        // Updates the label, stores the interval in milliseconds and persists the settings
        // straight away.
        autolockValue.setText(interval.labelRes);
        PasscodeSettings.autolockIntervalMs = interval.msValue;
        PasscodeSettings.save();
        // Returning true marks the menu click as handled.
        return true;
    }

    public static PasscodeConfigureFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.passcode_f_configure);
        PasscodeConfigureFragment fragment = new PasscodeConfigureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void startPasscodeSetup() {
        getPasscodeActivity().showChangePasscode();
    }

    private void setPasscodeEnabled(boolean enabled) {
        getPasscodeActivity().setPasscodeEnabled(enabled);
        updateRowsEnabled(enabled);
    }

    private void updateRowsEnabled(boolean enabled) {
        changePasscodeRow.setEnabled(enabled);
        autolockRow.setEnabled(enabled);
        autolockText.setEnabled(enabled);
        if (enabled) {
            // Looks up the option whose millisecond value matches the stored one; a value with no
            // match falls back to fifteen minutes, which is also saved.
            PasscodeSettings.AutolockInterval currentInterval = PasscodeSettings.AutolockInterval.getByMsInterval(PasscodeSettings.autolockIntervalMs);
            if (currentInterval != null) {
                autolockValue.setText(currentInterval.labelRes);
            } else {
                autolockValue.setText(PasscodeSettings.AutolockInterval.FIFTEEN_MINUTES.labelRes);
                PasscodeSettings.autolockIntervalMs = PasscodeSettings.AutolockInterval.FIFTEEN_MINUTES.msValue;
                PasscodeSettings.save();
            }

            autolockRow.setOnClickListener(this::onAutolockRowClicked);

            // The menu is anchored to the value text and aligned to its end edge.
            autolockMenu = new PopupMenu(requireActivity(), autolockValue, Gravity.END);
            for(PasscodeSettings.AutolockInterval interval : PasscodeSettings.AutolockInterval.values()) {
                // Each item's lambda captures its own interval, so choosing an item applies
                // exactly that option.
                autolockMenu.getMenu().add(interval.labelRes).setOnMenuItemClickListener(item -> onAutolockIntervalSelected(interval, item));
            }
        } else {
            autolockMenu = null;
            autolockValue.setText("");
            autolockRow.setOnClickListener(null);
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        lockSwitch = findView(R.id.passcode_lockSwitch);
        changePasscodeRow = findView(R.id.passcode_changeRow);

        autolockRow = findView(R.id.passcode_autolockRow);
        autolockText = findView(R.id.passcode_autolockText);
        autolockValue = findView(R.id.passcode_autolockValue);

        setClickListener(R.id.passcode_lockRow, this::onLockRowClicked);
        setClickListener(R.id.passcode_changeRow, this::onChangePasscodeClicked);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The toolbar is set up through the host before the base class handles the new view.
        getPasscodeActivity().setupToolbar();

        super.onViewCreated(view, savedInstanceState);

        hideKeyboard();

        // Keeps the switch from restoring its own checked state on recreation, so its state always
        // comes from the stored passcode.
        lockSwitch.setSaveEnabled(false);

        // A non-empty stored passcode counts as the lock being enabled.
        boolean isPasscodeEnabled = PasscodeSettings.passcode.length() > 0;

        lockSwitch.setChecked(isPasscodeEnabled);
        updateRowsEnabled(isPasscodeEnabled);

        // The listener is attached after the initial setChecked, so showing the stored state does
        // not call setPasscodeEnabled on the activity.
        lockSwitch.setOnCheckedChangeListener(this::onLockSwitchChanged);
    }

}
