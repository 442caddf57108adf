/*
 * Opens the address editor fragment with the intent's address, if there is one, and returns a
 * saved address to the caller. The fragment registers its save action through setOnSaveListener.
 * It reports the saved address through onAddressSaved, which sets RESULT_OK with the address under
 * extra_profile_address and closes the screen.
 */
package com.mirotra.customer.core.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.profile.fragments.AddAddressDetailsFragment;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * Hosts the address editor: a new address, or the one passed in the "address" extra (edit mode).
 * A saved address goes back in the result under the same extra.
 */
public class AddAddressActivity extends BaseActivity {

    private Runnable onSaveListener;

    public static Intent createIntent(Context context, Address address) {
        return new Intent(context, AddAddressActivity.class).putExtra("address", address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        setupToolbar(findViewById(R.id.app_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(isEditMode() ? R.string.edit_address : R.string.add_address);
        // Added only on first creation. After recreation the fragment manager restores the
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            showFragment(AddAddressDetailsFragment.newInstance(getIntent().getParcelableExtra("address")),
                    "AddAddressDetailsFragment", false);
        }
    }

    public boolean isEditMode() {
        // createIntent always puts the extra, even for a null address, so hasExtra alone would
        // report edit mode. The null check makes a null address mean a new one.
        return getIntent().hasExtra("address") && getIntent().getParcelableExtra("address") != null;
    }

    /** The toolbar's save action runs this. */
    public void setOnSaveListener(Runnable listener) {
        onSaveListener = listener;
    }

    public void onAddressSaved(Address address) {
        setResult(RESULT_OK, new Intent().putExtra("extra_profile_address", address));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item gets no id of its own, so onOptionsItemSelected treats every item other than
        // home as save.
        menu.add(R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (onSaveListener != null) {
            onSaveListener.run();
        }
        return true;
    }
}
