/*
 * A base activity that forwards results and permission answers to its fragments and swaps screens
 * in one container. onActivityResult and onRequestPermissionsResult both forward to every fragment
 * of the support fragment manager, except for request codes of 0x10000 and above. setupToolbar
 * must run before addToolbarButton, because addToolbarButton uses the stored toolbar.
 */
package com.mirotra.customer.core.base.activities;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The base of the app's activities: screens are fragments shown in {@code fragment_container}. */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set by setupToolbar and null until then, so calling addToolbarButton before setupToolbar
     * throws NullPointerException.
     */
    private Toolbar toolbar;

    /** Makes the screen's own toolbar the action bar. */
    public void setupToolbar(Toolbar toolbar) {
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
    }

    /** Puts an action view at the end of the toolbar set up last. */
    public void addToolbarButton(View button) {
        // WRAP_CONTENT in both directions with Gravity.END puts the view at the toolbar's end
        // edge.
        toolbar.addView(button, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END));
    }

    /**
     * Results of screens that this activity started go to its fragments. Requests of the activity
     * result registry (codes from 0x10000 up) are delivered by the registry itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A code of 42 goes on to every fragment; 0x10000 and any higher code stop here.
        if (requestCode < 0x10000) {
            deliverResult(requestCode, resultCode, data);
        }
    }

    /** Hands a result to the activity's screens. */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
        // Every fragment of the support manager receives the result, not only the one that asked,
        // so each fragment must check the request code itself. Child fragments are not reached by
        // this loop.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Shows a screen in place of the current one; with {@code addToBackStack}, back returns to it. */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, tag)
                .setPrimaryNavigationFragment(fragment);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // commit is asynchronous, so the new screen is not yet attached when this method returns.
        transaction.commit();
    }

    /** The same for permission requests that this activity made. */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The same threshold as for activity results: codes of 0x10000 and above are left to the
        // registry.
        if (requestCode >= 0x10000) {
            return;
        }
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Hides the screen's progress indicator, when its layout has one. */
    public void hideProgress() {
        // findViewById returns null when the current layout has no view with this id, which is why
        // the check follows.
        View progress = findViewById(R.id.progress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }
}
