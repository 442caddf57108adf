package com.mirotra.customer.core.store.network.dtos;

/** A store as the customer API sends it (the fields the order screens read). */
public class StoreFullDto {
    public String id;
    public String name;
    public String address;
    public String image;
    public StoreType type;
    public TenantFullDto tenant;
    public boolean onlinePaymentAvailable;

    public boolean isOnlinePaymentAvailable() {
        return onlinePaymentAvailable;
    }
}
