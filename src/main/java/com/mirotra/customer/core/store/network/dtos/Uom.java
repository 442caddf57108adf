/*
 * Ties each unit to two string resource ids, a full name and a short form. MenuItemVo uses
 * abbreviationRes for the names of weighed items and for stock units.
 */
package com.mirotra.customer.core.store.network.dtos;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The unit a menu item is weighed or measured in. */
public enum Uom {
    KILOGRAM(R.string.uom_kilogram, R.string.uom_kg),
    GRAM(R.string.uom_gram, R.string.uom_g),
    LITRE(R.string.uom_litre, R.string.uom_l);

    public final int measurementRes;
    public final int abbreviationRes;

    Uom(int measurementRes, int abbreviationRes) {
        this.measurementRes = measurementRes;
        this.abbreviationRes = abbreviationRes;
    }
}
