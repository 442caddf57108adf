/*
 * Carries an immutable field name and direction for ordering store search results; descending
 * false sorts ascending.
 */
package com.mirotra.customer.core.store.network.dtos;

/** A sort of a store search by a field. */
public class PosSortDto {
    public final String field;
    public final boolean descending;

    public PosSortDto(String field, boolean descending) {
        this.field = field;
        this.descending = descending;
    }
}
