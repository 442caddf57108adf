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

    public boolean isOnlinePaymentAvailable() {
        return onlinePaymentAvailable;
    }
}
