/*
 * Holds the profile as the API returns it, with helpers that turn missing values into empty ones.
 */
package com.mirotra.customer.core.profile.network.dtos;

import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.store.network.dtos.ImageDto;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The customer's profile. */
public class ProfileDto {
    public String firstName;
    public String lastName;
    public Date birthDate;
    public String cardNo;
    public ImageDto image;
    public List<ProfileAddressDto> addresses;
    public List<ContactDto> contacts;

    /** The first and last name, as far as known. */
    public String getDisplayName() {
        // Null names become empty before joining, and trim drops the spare space. First "Anna"
        // with a null last name gives "Anna"; both null gives an empty string.
        return TextUtils.join(" ", Arrays.asList(firstName != null ? firstName : "", lastName != null ? lastName : "")).trim();
    }

    public List<ContactDto> getContacts() {
        return contacts;
    }

    public List<Address> getAddresses() {
        // Builds a new list on every call; null addresses give an empty list.
        List<Address> result = new ArrayList<>();
        if (addresses != null) {
            for (ProfileAddressDto dto : addresses) {
                result.add(new Address(dto));
            }
        }
        return result;
    }
}
