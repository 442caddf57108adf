/*
 * Builds plain-text nutrition descriptions: a modifier gives its own description, and a menu item
 * gives one line per nutrient it has.
 */
package com.mirotra.customer.core.common.misc;

import android.content.Context;

import com.mirotra.customer.core.store.vo.MenuItemVo;

import java.math.BigDecimal;

import modifieritems.ModifierItem;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The nutrition facts of items and modifiers as dialog text. */
public final class NutritionInfoFormatter {

    private NutritionInfoFormatter() {
    }

    public static String formatModifier(Context context, ModifierItem item) {
        // Gives an empty string, never null, when the modifier has no description.
        return item.hasDescription() ? item.getDescription() : "";
    }

    /** One line a value the item has: energy, proteins, fats, carbohydrates (per 100 g). */
    public static String formatMenuItem(Context context, MenuItemVo item) {
        StringBuilder text = new StringBuilder();
        line(context, text, R.string.nutrition_energy, item.energy);
        line(context, text, R.string.nutrition_proteins, item.proteins);
        line(context, text, R.string.nutrition_fats, item.fats);
        line(context, text, R.string.nutrition_carbohydrates, item.carbohydrates);
        // trim drops the newline after the last line, and with all four values null the result is
        // empty.
        return text.toString().trim();
    }

    private static void line(Context context, StringBuilder text, int labelRes, BigDecimal value) {
        if (value != null) {
            // stripTrailingZeros then toPlainString writes 12.50 as "12.5" and 100.00 as "100"
            // rather than "1E+2". The label string must take one format argument.
            text.append(context.getString(labelRes, value.stripTrailingZeros().toPlainString())).append('\n');
        }
    }
}
