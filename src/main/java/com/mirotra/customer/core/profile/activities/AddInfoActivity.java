/*
 * Opens the contact editor fragment and closes with RESULT_OK when finishWithResult is called.
 */
package com.mirotra.customer.core.profile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.fragments.AddInfoFragment;

import contacts.ProfileInfo;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Hosts the contact editor: a new contact, or the one in the "extra_profile_info" extra. */
public class AddInfoActivity extends BaseActivity {

    public static Intent createIntent(Context context, ProfileInfo info) {
        Intent intent = new Intent(context, AddInfoActivity.class);
        // A null info leaves the extra out entirely; otherwise the contact travels as the JSON
        // string from JsonUtils.
        return info == null ? intent : intent.putExtra("extra_profile_info", JsonUtils.toJson(info));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        setupToolbar(findViewById(R.id.app_toolbar));
        setTitle(R.string.contact_details);
        // Added only on first creation, so a recreated activity keeps its restored fragment
        // instead of gaining a second one.
        if (savedInstanceState == null) {
            showFragment(AddInfoFragment.newInstance(), "AddInfoFragment", false);
        }
    }

    public void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }
}
