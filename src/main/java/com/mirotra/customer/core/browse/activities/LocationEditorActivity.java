/*
 * An activity that edits one location in three text fields and returns it as JSON. On a fresh
 * start onCreate fills the fields from the extra. save parses both coordinates and builds the
 * result and finishes only when both are numbers.
 */
package com.mirotra.customer.core.browse.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/**
 * The customer's location: an address and its coordinates. Opened on the current one
 * ("extra_chosen_location", a location's JSON); "save" returns the new one the same way.
 */
public class LocationEditorActivity extends BaseActivity {

    private EditText addressView;
    private EditText latitudeView;
    private EditText longitudeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_a_location_editor);
        setTitle(R.string.location_title);
        addressView = findViewById(R.id.location_address);
        latitudeView = findViewById(R.id.location_latitude);
        longitudeView = findViewById(R.id.location_longitude);
        // Gson's fromJson returns null for a null string, so a start without the extra leaves the
        // fields empty.
        PosLocation current = JsonUtils.getGson().fromJson(getIntent().getStringExtra("extra_chosen_location"), PosLocation.class);
        // Skipped after a recreation, so the text the EditTexts restored is kept.
        if (current != null && savedInstanceState == null) {
            addressView.setText(current.addressDescription);
            latitudeView.setText(String.valueOf(current.latitude));
            longitudeView.setText(String.valueOf(current.longitude));
        }
        findViewById(R.id.location_save).setOnClickListener(v -> save());
    }

    private void save() {
        Double latitude = parse(latitudeView);
        Double longitude = parse(longitudeView);
        // Both fields are parsed before this check, so each bad field shows its error, and the
        // screen stays open.
        if (latitude == null || longitude == null) {
            return;
        }
        PosLocation location = new PosLocation(new LatLng(latitude, longitude));
        // Trimmed and allowed to be empty; the address is not required.
        location.addressDescription = addressView.getText().toString().trim();
        setResult(RESULT_OK, new Intent().putExtra("extra_chosen_location", JsonUtils.toJson(location)));
        finish();
    }

    private Double parse(EditText field) {
        try {
            // Trims first, so " 55.75 " gives 55.75; an empty or non-numeric field throws
            // NumberFormatException.
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            field.setError(getString(R.string.location_invalid));
            return null;
        }
    }
}
