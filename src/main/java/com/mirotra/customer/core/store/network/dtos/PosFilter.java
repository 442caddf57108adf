/*
 * Groups the only comparison, equality, and the only join, AND, that store filters can use.
 */
package com.mirotra.customer.core.store.network.dtos;

/** How a search filter compares and joins. */
public final class PosFilter {

    private PosFilter() {
    }

    public enum FilterMethod {
        EQUALS
    }

    public enum FilterRelation {
        AND
    }
}
