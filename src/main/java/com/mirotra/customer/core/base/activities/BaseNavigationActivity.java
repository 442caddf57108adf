/*
 * Toolbar and back-stack hooks that screens call through their base fragment. The up arrow goes on
 * when a child screen opens and off when the screen goes back to its first child.
 */
package com.mirotra.customer.core.base.activities;

/** A {@link BaseActivity} with the screen-level controls that screens reach through their base fragment. */
public class BaseNavigationActivity extends BaseActivity {

    /** Leaves the screen shown last, back to the one before it. */
    public void finishScreen() {
        // popBackStack is asynchronous, and it does nothing when the activity's back stack is
        // empty.
        getSupportFragmentManager().popBackStack();
    }

    /** Gives the screen the whole height; activities without a bottom navigation have nothing to hide. */
    public void hideBottomNavigation() {
    }

    public void showBackNavigation() {
        // getSupportActionBar is null until a toolbar has been set as the action bar, so the call
        // is skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /** A screen's child screen opened: back leads out of it. */
    public void onFragmentAdded() {
        showBackNavigation();
    }

    /** A screen is back at its first child screen. */
    public void onFragmentRemoved() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /** The menu is back at its top level. */
    public void onMenuClosed() {
        // Does the same as onFragmentRemoved: it turns the up arrow off.
        onFragmentRemoved();
    }
}
