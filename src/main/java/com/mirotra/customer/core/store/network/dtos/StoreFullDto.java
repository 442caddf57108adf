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

    public boolean isOnlinePaymentAvailable() {
        return onlinePaymentAvailable;
    }
}
