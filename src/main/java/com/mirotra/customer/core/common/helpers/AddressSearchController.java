/*
 * Feeds the customer's saved addresses into an autocomplete field as suggestions and reports the
 * address tapped. The adapter starts empty and is filled once the profile arrives, so suggestions
 * appear only after that; a failed load is only logged.
 */
package com.mirotra.customer.core.common.helpers;

import android.widget.ArrayAdapter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.views.ClearableAutoCompleteTextView;

/**
 * Finds an address as the customer types, among the customer's saved addresses (no geocoding
 * service is at hand), and reports the one picked.
 */
public class AddressSearchController {

    public interface AddressSearchListener {
        void onAddressChanged(Address address);
    }

    private final ClearableAutoCompleteTextView field;

    public AddressSearchController(AddressSearchListener listener, ClearableAutoCompleteTextView field) {
        this.field = field;
        ArrayAdapter<Address> addresses = new ArrayAdapter<>(field.getContext(), android.R.layout.simple_dropdown_item_1line);
        field.setAdapter(addresses);
        // Each Address is shown, and matched while typing, by its toString text.
        Application.getInstance().getProfileRepository().getProfile(false)
                .subscribe(profile -> addresses.addAll(profile.getAddresses()), ErrorLogger::log);
        // position indexes the adapter, so the listener gets the Address object itself, not its
        // text.
        field.setOnItemClickListener((parent, view, position, id) -> listener.onAddressChanged(addresses.getItem(position)));
    }

    public void setAddress(Address address) {
        // The false flag sets the text without filtering, so the suggestion list does not pop
        // open; null clears the field.
        field.setText(address == null ? null : address.toString(), false);
    }
}
