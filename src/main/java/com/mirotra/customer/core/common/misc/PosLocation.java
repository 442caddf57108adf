/*
 * Holds latitude and longitude copied from either a map LatLng or a system Location. Neither
 * constructor sets addressDescription, so it stays null until assigned.
 */
package com.mirotra.customer.core.common.misc;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/** A place: coordinates with the address that describes them, if known. */
public class PosLocation {
    public String addressDescription;
    public double latitude;
    public double longitude;

    public PosLocation(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public PosLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
    }
}
