/*
 * Pairs a venue id with the moment it was saved. Both fields are private and have no setters, so
 * this class never changes them itself.
 */
package com.mirotra.customer.core.common.models;

import java.util.Date;

/** A store's venue id as the app saved it, with the time it was saved. */
public class CachedVenue {
    private String vdId;
    private Date savedAt;

    public String getVdId() {
        return vdId;
    }

    public Date getSavedAt() {
        return savedAt;
    }
}
