/*
 * Holds the coupon id, name and picture of one promo in the grid.
 */
package com.mirotra.customer.core.promo.network.dto;

import com.mirotra.customer.core.store.network.dtos.ImageDto;

/** A promo of the promo grid. */
public class PromoListDto {
    public String couponId;
    public String name;
    public ImageDto imageDto;
}
