/*
 * NavigationActivity implements it by opening the store's coordinates in a map app.
 */
package com.mirotra.customer.core.base.activities;

import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

/** The activity that can show where a store is. */
public interface StoreLocationHost {
    void showStoreLocation(StoreFullDto store);
}
