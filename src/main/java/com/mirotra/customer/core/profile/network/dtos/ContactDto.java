/*
 * Gives one contact in the shape the API sends it. loginUse is a nullable Boolean, so an absent
 * flag stays null, while isConfirmed falls back to false.
 */
package com.mirotra.customer.core.profile.network.dtos;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A phone or e-mail of the customer; the login contact signs the customer in. */
public class ContactDto {
    public ContactType contactType;
    public String contactValue;
    public Boolean loginUse;
    public boolean isConfirmed;

    public enum ContactType {
        PHONE(R.drawable.ic_contact_phone),
        EMAIL(R.drawable.ic_contact_email);

        /**
         * ProfileRepository sends the constant's name, PHONE or EMAIL, as the contact type string.
         */
        public final int iconRes;

        ContactType(int iconRes) {
            this.iconRes = iconRes;
        }
    }
}
