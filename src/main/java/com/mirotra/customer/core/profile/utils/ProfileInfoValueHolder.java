/*
 * Ties one contact type to its input field. bind fills the field. isValid checks the trimmed text
 * against the type's pattern and shows or clears the field error. save and sendCode send the text
 * through ProfileRepository, which drops its kept profile on success. The type reaches the server
 * as the enum's name.
 */
package com.mirotra.customer.core.profile.utils;

import android.view.View;
import android.widget.EditText;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.application.Application;

import contacts.ProfileInfo;
import rx.Single;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The value view of one contact type: it checks the value and sends it to the server. */
public class ProfileInfoValueHolder {

    private final ProfileInfoType type;
    private final EditText valueEdit;

    ProfileInfoValueHolder(ProfileInfoType type, View view) {
        this.type = type;
        this.valueEdit = view.findViewById(R.id.info_value);
    }

    public void bind(ProfileInfo info) {
        valueEdit.setText(info.value);
    }

    /** A value of the type's form; otherwise the field shows why not. */
    public boolean isValid() {
        // matches() requires the whole trimmed value to fit the pattern; a matching part inside a
        // longer text is not enough.
        boolean valid = type.pattern.matcher(getValue()).matches();
        valueEdit.setError(valid ? null : valueEdit.getContext().getString(R.string.contact_invalid));
        return valid;
    }

    /** Replaces the contact's value; {@code captchaToken} proves a person asked, when the server wants it. */
    public Single<PosBaseResponse> save(ProfileInfo info, String captchaToken) {
        // info.value is sent as the old value and the field's current text as the new one.
        return Application.getInstance().getProfileRepository()
                .updateContact(type.name(), info.value, getValue(), captchaToken);
    }

    /** Adds the value as a new contact; the server sends it a confirmation code. */
    public Single<PosBaseResponse> sendCode(String captchaToken) {
        return Application.getInstance().getProfileRepository()
                .addContact(type.name(), getValue(), captchaToken);
    }

    private String getValue() {
        // Trimmed, so spaces at either end neither fail the check nor reach the server.
        return valueEdit.getText().toString().trim();
    }
}
