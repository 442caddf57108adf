/*
 * Holds a delivery address as editable fields, convertible to and from the profile DTO used on the
 * network. toDto and the DTO constructor mirror each other field by field, and parceling goes
 * through that DTO as JSON. A field added on one side must be added on the other, or it is lost
 * when the address is passed between screens.
 */
package com.mirotra.customer.core.common.models;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;
import android.os.Parcelable;

import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;

/** A delivery address of the customer. */
public class Address implements Parcelable {

    private String id;
    public String country;
    public String city;
    public String address;
    public String zip;
    public String apartment;
    public String floor;
    public String entrance;
    public String intercom;
    public String comment;
    public boolean isDefault;
    /**
     * Boxed, so a missing coordinate stays null rather than 0; getLatLng relies on this.
     */
    public Double latitude;
    public Double longitude;

    public Address(ProfileAddressDto dto) {
        id = dto.id;
        country = dto.country;
        city = dto.city;
        address = dto.address;
        zip = dto.zip;
        apartment = dto.apartment;
        floor = dto.floor;
        entrance = dto.entrance;
        intercom = dto.intercom;
        comment = dto.comment;
        isDefault = dto.isDefault;
        latitude = dto.latitude;
        longitude = dto.longitude;
    }

    /** A copy of {@code base} (which may be null) under the given id. */
    public Address(String id, Address base) {
        // Goes through toDto so every field is copied, then replaces the id. With a null base, all
        // fields start as those of an empty DTO.
        this(base != null ? base.toDto() : new ProfileAddressDto());
        this.id = id;
    }

    /** Null when the address has no coordinates. */
    public LatLng getLatLng() {
        return latitude == null || longitude == null ? null : new LatLng(latitude, longitude);
    }

    /** The street line, as lists show the address. */
    @Override
    public String toString() {
        // May be null when the DTO had no street line.
        return address;
    }

    public String getId() {
        return id;
    }

    public ProfileAddressDto toDto() {
        ProfileAddressDto dto = new ProfileAddressDto();
        dto.id = id;
        dto.country = country;
        dto.city = city;
        dto.address = address;
        dto.zip = zip;
        dto.apartment = apartment;
        dto.floor = floor;
        dto.entrance = entrance;
        dto.intercom = intercom;
        dto.comment = comment;
        dto.isDefault = isDefault;
        dto.latitude = latitude;
        dto.longitude = longitude;
        return dto;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The whole address is written as one JSON string of its DTO, and createFromParcel reads
        // it back the same way, so the two must stay in step.
        out.writeString(JsonUtils.toJson(toDto()));
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            // Rebuilding through the DTO constructor restores the private id as well.
            return new Address(JsonUtils.getGson()
                    .fromJson(in.readString(), ProfileAddressDto.class));
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
