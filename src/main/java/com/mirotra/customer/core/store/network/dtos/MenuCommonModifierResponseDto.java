/*
 * MenuCommonModifierResponseDto is one option inside a modifier group, with its prices, image,
 * chosen count and limits, including an optional stock count.
 */
package com.mirotra.customer.core.store.network.dtos;

import java.math.BigDecimal;

/** An option of a modifier group; quantity is how many of it are chosen. */
public class MenuCommonModifierResponseDto {
    public String modifierId;
    public String name;
    public String description;
    /**
     * promoPrice is kept next to it; this class does not choose between the two.
     */
    public BigDecimal price;
    public BigDecimal promoPrice;
    public ImageDto image;
    public int quantity;
    /** How many of it one item may take; 0 for no limit. */
    public int maxNumberSelections;
    /** The stock, when the chain keeps a stop list; null for no limit. */
    public Integer stopListQuantity;

    public boolean hasStopList() {
        return stopListQuantity != null;
    }

    /**
     * Gives 0 when there is no stop list, so callers must check hasStopList first to tell no stock
     * apart from no limit.
     */
    public int getStopListQuantity() {
        return stopListQuantity == null ? 0 : stopListQuantity;
    }
}
