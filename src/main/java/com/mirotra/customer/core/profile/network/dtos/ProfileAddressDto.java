/*
 * Plain fields with no logic; ProfileDto.getAddresses wraps each one in an Address. The
 * coordinates are nullable Doubles, so a missing position stays null rather than 0.
 */
package com.mirotra.customer.core.profile.network.dtos;

/** A delivery address of the profile as the API sends and takes it. */
public class ProfileAddressDto {
    public String id;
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
    public Double latitude;
    public Double longitude;
}
