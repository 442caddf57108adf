/*
 * Lists the contact kinds, each with a label string, an input layout and the Android Patterns
 * regex that ProfileInfoValueHolder uses to check a value.
 */
package com.mirotra.customer.core.profile.utils;

import android.util.Patterns;
import android.view.View;

import java.util.regex.Pattern;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The kinds of contact a profile holds, with the view that takes each one's value. */
public enum ProfileInfoType {
    PHONE(R.string.contact_phone, R.layout.profile_v_info_phone, Patterns.PHONE),
    EMAIL(R.string.contact_email, R.layout.profile_v_info_email, Patterns.EMAIL_ADDRESS);

    public final int nameRes;
    public final int layoutRes;
    /**
     * Package-private, and read only by ProfileInfoValueHolder.isValid.
     */
    final Pattern pattern;

    ProfileInfoType(int nameRes, int layoutRes, Pattern pattern) {
        this.nameRes = nameRes;
        this.layoutRes = layoutRes;
        this.pattern = pattern;
    }

    /**
     * The holder looks up R.id.info_value in the given view, so that view must contain it.
     */
    public ProfileInfoValueHolder getValueHolder(View view) {
        return new ProfileInfoValueHolder(this, view);
    }
}
