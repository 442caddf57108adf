/*
 * A store's id and name, as offered in the promo store filter.
 */
package com.mirotra.customer.core.promo.network.dto;

/** A store the promo grid can be narrowed to. */
public class PromoStoreDto {
    public String storeId;
    public String name;
}
