/*
 * Wraps ApiClient's profile calls and keeps the last loaded profile in one field. getProfile
 * serves that copy unless refresh is asked for. updateProfile replaces the copy with the server's
 * saved version. Every contact, address or account change drops the copy on success, so the next
 * getProfile reloads. A failed call leaves the copy untouched. The returned Singles change the
 * copy only when someone subscribes to them.
 */
package com.mirotra.customer.core.profile.repository;

import com.mirotra.customer.core.base.network.PosBaseResponse;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.profile.network.dtos.ContactDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;
import com.mirotra.customer.core.profile.network.dtos.ProfileDto;
import com.mirotra.customer.core.store.network.dtos.ImageDto;

import java.io.File;
import java.util.Collections;
import java.util.List;

import api.ApiResponse;
import rx.Single;

/** The customer's profile and addresses, kept after the first load until a change or a refresh. */
public class ProfileRepository {

    private final ApiClient api;
    private ProfileDto profile;

    public ProfileRepository(ApiClient api) {
        this.api = api;
    }

    /** The profile; the kept copy unless {@code refresh} asks for the server's. */
    public Single<ProfileDto> getProfile(boolean refresh) {
        if (profile != null && !refresh) {
            // Returns the kept object itself, so a caller that changes it changes the cache too.
            return Single.just(profile);
        }
        return api.getProfile().doOnSuccess(loaded -> profile = loaded);
    }

    public Single<ProfileDto> updateProfile(ProfileDto update) {
        return api.updateProfile(update).doOnSuccess(saved -> profile = saved);
    }

    /**
     * Leaves the kept profile alone; a new image reaches it only through a later update or reload.
     */
    public Single<ApiResponse<ImageDto>> uploadImage(File image) {
        return api.uploadImage(image);
    }

    /** The addresses of the profile loaded last; empty before the first load. */
    public List<Address> getAddresses() {
        // Never starts a load. This list is empty before getProfile has succeeded, and after any
        // change has dropped the copy.
        return profile != null ? profile.getAddresses() : Collections.emptyList();
    }

    public Single<PosBaseResponse> addContact(String type, String value, String captchaToken) {
        return api.addContact(type, value, captchaToken).doOnSuccess(added -> profile = null);
    }

    public Single<PosBaseResponse> updateContact(String type, String oldValue, String value, String captchaToken) {
        return api.updateContact(type, oldValue, value, captchaToken).doOnSuccess(updated -> profile = null);
    }

    public Single<PosBaseResponse> deleteContact(ContactDto contact) {
        // The type goes out as the enum constant's name, for example PHONE.
        return api.deleteContact(contact.contactType.name(), contact.contactValue).doOnSuccess(deleted -> profile = null);
    }

    public Single<PosBaseResponse> setLoginContact(ContactDto contact) {
        return api.setLoginContact(contact.contactType.name(), contact.contactValue).doOnSuccess(set -> profile = null);
    }

    /** Deletes the customer's account for good. */
    public Single<PosBaseResponse> deleteAccount() {
        return api.deleteAccount().doOnSuccess(deleted -> profile = null);
    }

    public Single<ProfileAddressDto> addAddress(ProfileAddressDto address) {
        return api.addAddress(address).doOnSuccess(saved -> profile = null);
    }

    public Single<ProfileAddressDto> updateAddress(ProfileAddressDto address) {
        return api.updateAddress(address).doOnSuccess(saved -> profile = null);
    }

    public Single<PosBaseResponse> removeAddress(Address address) {
        return api.removeAddress(address.getId()).doOnSuccess(removed -> profile = null);
    }
}
