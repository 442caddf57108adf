/*
 * Carries a store's full details, its chain, and the switches that shape its menu, ordering and
 * payment. Most getters return one field unchanged; hasQrOrdering and isQrOrderEnabled both read
 * qrOrder, so they always agree.
 */
package com.mirotra.customer.core.store.network.dtos;

/** A store with its details and its tenant. */
public class StoreFullDto {
    public String id;
    public String name;
    public String address;
    public String phone;
    public String email;
    public String url;
    public String description;
    public double latitude;
    public double longitude;
    public String image;
    public StoreType type;
    public TenantFullDto tenant;
    public boolean onlinePaymentAvailable;
    /** From 0 to 1. */
    public float rating;
    /** The points the customer has with the store's chain. */
    public Integer tenantPoints;

    /** The menu's switches: future menu, promos in the grid, the "new"/"popular" categories (null keeps them). */
    public boolean showFutureMenu;
    public boolean futureMenuHidden;
    public boolean showPromoCampaigns;
    public Boolean showNewItems;
    public Boolean showPopularItems;
    public boolean subCategoriesEnabled;
    /** The root shows the categories as a list with their items, not as a grid. */
    public boolean categoriesList;
    public boolean orderingAvailable;
    public boolean qrMenu;
    public boolean qrOrder;
    public boolean qrPayment;
    /** The store's menu is shown by the menu screen of the chain's app, not here. */
    public boolean openMenu;

    /**
     * Reads futureMenuHidden only; showFutureMenu is a separate field, so each caller picks which
     * one to read.
     */
    public boolean isFutureMenuHidden() {
        return futureMenuHidden;
    }

    public boolean isQrMenuEnabled() {
        return qrMenu;
    }

    public boolean isQrOrderEnabled() {
        return qrOrder;
    }

    public boolean hasQrOrdering() {
        return qrOrder;
    }

    public boolean hasQrPayment() {
        return qrPayment;
    }

    public boolean isOrderingAvailable() {
        return orderingAvailable;
    }

    public boolean shouldOpenMenu() {
        return openMenu;
    }

    /**
     * Reports only whether the root shows categories as a list; false means a grid, not that
     * categories are hidden.
     */
    public boolean showsCategories() {
        return categoriesList;
    }

    public boolean isOnlinePaymentAvailable() {
        return onlinePaymentAvailable;
    }
}
