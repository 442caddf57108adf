/*
 * Extends a server menu item with the item sheet's state (quantity, amount entered, currency) and
 * the values the sheet derives: attribute marks decoded from bits, a name with the weight unit,
 * the stock unit, and lowest prices that include mandatory modifier groups. The constructor copies
 * the DTO and makes sure both modifier lists are non-null, which the price loop relies on.
 */
package com.mirotra.customer.core.store.vo;

import android.content.Context;

import com.mirotra.customer.core.common.utils.StringResources;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierGroupResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuCommonModifierResponseDto;
import com.mirotra.customer.core.store.network.dtos.MenuItemDto;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A menu item as the item sheet shows it: with how many are in the order and the amount entered. */
public class MenuItemVo extends MenuItemDto {

    /** The item's marks, as bits of MenuItemDto.attributes. */
    public enum Attribute {
        NEW(1, R.string.attribute_new, R.drawable.ic_attribute_new),
        POPULAR(2, R.string.attribute_popular, R.drawable.ic_attribute_hit),
        SPICY(4, R.string.attribute_spicy, R.drawable.ic_attribute_spicy);

        private final int bit;
        private final int tooltipRes;
        private final int drawableRes;

        Attribute(int bit, int tooltipRes, int drawableRes) {
            this.bit = bit;
            this.tooltipRes = tooltipRes;
            this.drawableRes = drawableRes;
        }

        public int getTypeBitSettings() {
            return bit;
        }

        public String getTooltip() {
            return StringResources.getString(tooltipRes);
        }

        public int getDrawableRes() {
            return drawableRes;
        }
    }

    public int quantity;
    public BigDecimal amount;
    public String currency;

    public MenuItemVo(MenuItemDto dto) {
        super(dto);
        // Replaces null lists with empty ones on this copy only; the source DTO keeps its nulls.
        relatedModifiers = relatedModifiers == null ? new ArrayList<>() : relatedModifiers;
        modifierGroups = modifierGroups == null ? new ArrayList<>() : modifierGroups;
    }

    public boolean hasStopListQuantity() {
        return stopListQuantity != null;
    }

    public int getStopListQuantity() {
        return stopListQuantity == null ? 0 : stopListQuantity;
    }

    /** The unit the stock is counted in: the weight unit, else pieces. */
    public int getStopListUnitRes() {
        // A weighable item with no unit falls back to pieces, as does any item that is not
        // weighed.
        return weightable && uom != null ? uom.abbreviationRes : R.string.pieces;
    }

    public String getDisplayName(Context context) {
        // For a weighable item with a unit, formats the name and the unit's short form through the
        // weightable_item_name string; otherwise returns the bare name.
        return weightable && uom != null ? context.getString(R.string.weightable_item_name, name, context.getString(uom.abbreviationRes)) : name;
    }

    public boolean hasNoAttributes() {
        return attributes == 0;
    }

    public List<Attribute> getAttributes() {
        List<Attribute> list = new ArrayList<>();
        for (Attribute attribute : Attribute.values()) {
            // Walks the values in declaration order, so the result follows NEW, POPULAR, SPICY;
            // for example attributes 5 (1 + 4) gives NEW and SPICY. Bits other than 1, 2 and 4 are
            // ignored.
            if ((attributes & attribute.bit) != 0) {
                list.add(attribute);
            }
        }
        return list;
    }

    public boolean hasNutritionValues() {
        return proteins != null || fats != null || carbohydrates != null;
    }

    public boolean hasEnergyValue() {
        return energy != null;
    }

    public boolean isModifiersHidden() {
        return modifiersHidden;
    }

    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    public BigDecimal getPromoPrice() {
        // Falls back to the full price when there is no promo, so this is null only when price is
        // null.
        return promoPrice != null ? promoPrice : price;
    }

    /** The price with the cheapest options the mandatory groups need. */
    public BigDecimal getMinPrice() {
        return minPrice(price, false);
    }

    public BigDecimal getMinPromoPrice() {
        return minPrice(getPromoPrice(), true);
    }

    /**
     * Starts from the base price (null counts as zero) and, for each group with a positive
     * minimum, adds its cheapest priced option times that minimum. In promo mode an option's promo
     * price replaces its price when present. Example: base 300 and a group needing 2 with options
     * 50 and 40 gives 300 + 2 × 40 = 380. Options without a price are skipped.
     */
    private BigDecimal minPrice(BigDecimal base, boolean promo) {
        BigDecimal total = base == null ? BigDecimal.ZERO : base;
        for (MenuCommonModifierGroupResponseDto group : modifierGroups) {
            BigDecimal cheapest = null;
            for (MenuCommonModifierResponseDto option : group.children) {
                BigDecimal p = promo && option.promoPrice != null ? option.promoPrice : option.price;
                if (p != null && (cheapest == null || p.compareTo(cheapest) < 0)) {
                    cheapest = p;
                }
            }
            if (cheapest != null && group.minNumberSelections > 0) {
                total = total.add(cheapest.multiply(BigDecimal.valueOf(group.minNumberSelections)));
            }
        }
        return total;
    }
}
