/*
 * Ties each store kind to a string resource id; getNameRes returns the id, which a caller resolves
 * to text.
 */
package com.mirotra.customer.core.store.network.dtos;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The kind of a store, named in messages about it. */
public enum StoreType {
    RESTAURANT(R.string.store_type_restaurant),
    CAFE(R.string.store_type_cafe);

    private final int nameRes;

    StoreType(int nameRes) {
        this.nameRes = nameRes;
    }

    public int getNameRes() {
        return nameRes;
    }
}
