package com.mirotra.customer.core.promo.fragments;

import com.mirotra.customer.core.store.entity.StoreQuery;

/** A parent screen that lets the customer choose the stores a child list shows. */
public interface StoreSelectable {
    /** Opens the store filter, starting from the current query (null when none). */
    void openFilters(StoreQuery query);
}
