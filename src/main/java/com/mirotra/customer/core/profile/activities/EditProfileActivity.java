/*
 * Opens the profile editor fragment and hands it the profile JSON string from the intent
 * unchanged. Unlike the other profile screens, it extends BaseNavigationActivity.
 */
package com.mirotra.customer.core.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirotra.customer.core.base.activities.BaseNavigationActivity;
import com.mirotra.customer.core.profile.fragments.EditProfileFragment;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Hosts the profile editor for the profile JSON in the "profile" extra. */
public class EditProfileActivity extends BaseNavigationActivity {

    public static Intent createIntent(Context context, String profileJson) {
        return new Intent(context, EditProfileActivity.class).putExtra("profile", profileJson);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        setupToolbar(findViewById(R.id.app_toolbar));
        setTitle(R.string.edit_profile);
        if (savedInstanceState == null) {
            // A missing extra arrives here as null. The savedInstanceState guard keeps recreation
            // from adding a second fragment.
            showFragment(EditProfileFragment.newInstance(getIntent().getStringExtra("profile")),
                    "EditProfileFragment", false);
        }
    }
}
