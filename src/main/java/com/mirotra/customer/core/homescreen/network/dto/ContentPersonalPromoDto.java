/*
 * Data holder for a personal promo and the customer's progress. Besides the plain constructor, two
 * constructors build a summary from either the per-category quantities or the common-quantity item
 * set.
 */
package com.mirotra.customer.core.homescreen.network.dto;

import java.util.List;

/**
 * A personal promo with the customer's progress toward its gift: either per category (bought and
 * needed quantities of each) or for a set of items sharing one quantity.
 */
public class ContentPersonalPromoDto {
    public String couponId;
    public String name;
    public List<CategoryQuantity> relevantSetCategories;
    public ItemsQuantity relevantSetItemsWithCommonQuantity;
    /**
     * boughQty and qty hold the category progress; boughQtyPromo and qtyPromo hold the item-set
     * progress.
     */
    public double boughQty;
    public double qty;
    public double boughQtyPromo;
    public double qtyPromo;

    public ContentPersonalPromoDto() {
    }

    /** The progress over all the categories: their bought and needed quantities added up. */
    public ContentPersonalPromoDto(List<CategoryQuantity> categories) {
        // Sums over all categories; for example, 2 of 5 and 1 of 3 give boughQty 3 and qty 8. An
        // empty list leaves both at 0, and all other fields stay unset.
        for (CategoryQuantity category : categories) {
            boughQty += category.boughQty;
            qty += category.qty;
        }
    }

    /** The progress over the set of items with a common quantity. */
    public ContentPersonalPromoDto(ItemsQuantity items) {
        // Only the item-set fields are filled; the category totals stay 0.
        boughQtyPromo = items.boughQtyPromo;
        qtyPromo = items.qtyPromo;
    }

    public static class CategoryQuantity {
        public String categoryId;
        public double boughQty;
        public double qty;
    }

    public static class ItemsQuantity {
        public double boughQtyPromo;
        public double qtyPromo;
    }
}
