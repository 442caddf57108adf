/*
 * Describes one modifier tied to a single item, with its prices, chosen count, limits, stock and
 * nested choices, behind null-safe getters.
 */
package com.mirotra.customer.core.store.network.dtos;

import java.math.BigDecimal;
import java.util.List;

/**
 * A modifier of one item, e.g. the bun of a burger, with the choices it opens (children) once
 * chosen; quantity is how many of it are chosen.
 */
public class MenuRelatedModifierResponseDto {
    public String relatedModifierId;
    public String name;
    public String description;
    public BigDecimal price;
    public BigDecimal promoPrice;
    public ImageDto image;
    public int quantity;
    public int minQuantity;
    public int maxQuantity;
    /** Its place among the item's modifiers; the same modifier may stand in two places. */
    public Integer viewNumber;
    /**
     * Starts true, so a modifier counts as available unless this field is set to false.
     */
    public boolean available = true;
    public Integer stopListQuantity;
    public List<MenuRelatedModifierResponseDto> children;

    public boolean hasStopList() {
        return stopListQuantity != null;
    }

    /**
     * Returns 0 when there is no stock count, so callers ask hasStopList first to tell that apart
     * from an empty stock.
     */
    public int getStopListQuantity() {
        return stopListQuantity == null ? 0 : stopListQuantity;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public boolean isAvailable() {
        return available;
    }
}
