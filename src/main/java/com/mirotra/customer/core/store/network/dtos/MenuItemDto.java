/*
 * Holds one menu item as the server describes it: prices, images, weight, nutrition, stock and two
 * kinds of modifiers. The copy constructor lets a subclass start from a loaded item, and every
 * other field stays as it was set.
 */
package com.mirotra.customer.core.store.network.dtos;

import com.mirotra.customer.core.common.network.Allergen;

import java.math.BigDecimal;
import java.util.List;

/** An item of a store's menu. */
public class MenuItemDto {
    public String menuItemId;
    public String name;
    public String description;
    public BigDecimal price;
    /** The price under a promo; null without one. */
    public BigDecimal promoPrice;
    public ImageDto image;
    public List<ImageDto> images;
    public List<TagsDto> tags;
    public BigDecimal netWeight;
    public Uom uom;
    /** Sold by the weight the customer enters. */
    public boolean weightable;
    /** The points the item may be paid with. */
    public BigDecimal pointsQuota;
    public List<Allergen> allergens;
    /** The bits of MenuItemVo.Attribute. */
    public int attributes;
    /** Per 100 g: kcal, and grams of proteins, fats and carbohydrates. */
    public BigDecimal energy;
    public BigDecimal proteins;
    public BigDecimal fats;
    public BigDecimal carbohydrates;
    /**
     * Null when the item has no stock count; MenuItemVo turns that into 0 from its getter and
     * false from hasStopListQuantity.
     */
    public Integer stopListQuantity;
    public boolean modifiersHidden;
    public List<MenuRelatedModifierResponseDto> relatedModifiers;
    public List<MenuCommonModifierGroupResponseDto> modifierGroups;
    /** The promo awards the item's modifiers take part in. */
    public List<String> awardsInfo;

    public MenuItemDto() {
    }

    /**
     * Copies every field by assignment, so the lists, images, BigDecimals and the unit are shared
     * with other and not duplicated; changing a list of the copy changes the source. A field added
     * to the class must be added here, or copies leave it at its default.
     */
    public MenuItemDto(MenuItemDto other) {
        menuItemId = other.menuItemId;
        name = other.name;
        description = other.description;
        price = other.price;
        promoPrice = other.promoPrice;
        image = other.image;
        images = other.images;
        tags = other.tags;
        netWeight = other.netWeight;
        uom = other.uom;
        weightable = other.weightable;
        pointsQuota = other.pointsQuota;
        allergens = other.allergens;
        attributes = other.attributes;
        energy = other.energy;
        proteins = other.proteins;
        fats = other.fats;
        carbohydrates = other.carbohydrates;
        stopListQuantity = other.stopListQuantity;
        modifiersHidden = other.modifiersHidden;
        relatedModifiers = other.relatedModifiers;
        modifierGroups = other.modifierGroups;
        awardsInfo = other.awardsInfo;
    }
}
