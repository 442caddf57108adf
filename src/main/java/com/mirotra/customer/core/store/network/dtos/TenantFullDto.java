package com.mirotra.customer.core.store.network.dtos;

/** The business a store belongs to. */
public class TenantFullDto {
    public String id;
    public String name;
    public String currency;
}
