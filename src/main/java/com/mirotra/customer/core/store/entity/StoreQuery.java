/*
 * StoreQuery is the contract callers use to build a store search step by step. Filters and sorts
 * are added one at a time, while location, radius and scope are set and replace any earlier value.
 */
package com.mirotra.customer.core.store.entity;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.dtos.PosSortDto;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;

/** A store search: filters, sort order, the customer's location and the search radius. */
public interface StoreQuery {
    void addFilter(StoreFilter filter);

    void addSort(PosSortDto sort);

    void setLocation(PosLocation location);

    /** The radius around the location, in kilometres; 0 searches everywhere. */
    void setSearchRadius(int radiusKm);

    /**
     * Limits the search to the given scope; the value is passed on as given.
     */
    void setStoreScope(String storeScope);

    /**
     * Counts only the filters added through addFilter.
     */
    int getFiltersCount();
}
