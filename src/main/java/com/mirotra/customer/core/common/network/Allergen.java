/*
 * Lists allergens with their tooltip text and icon.
 */
package com.mirotra.customer.core.common.network;

import com.mirotra.customer.core.common.utils.StringResources;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** An allergen a menu item holds, as the API names it. */
public enum Allergen {
    GLUTEN(R.string.allergen_gluten, R.drawable.ic_allergen_gluten),
    NUTS(R.string.allergen_nuts, R.drawable.ic_allergen_nuts),
    LACTOSE(R.string.allergen_lactose, R.drawable.ic_allergen_lactose);

    public final String tooltip;
    public final int drawableRes;

    Allergen(int tooltipRes, int drawableRes) {
        // The tooltip is looked up once, when the enum is first used, and keeps the text resolved
        // at that moment.
        this.tooltip = StringResources.getString(tooltipRes);
        this.drawableRes = drawableRes;
    }
}
