/*
 * Binds promo list items to grid tiles, passing the image and name and always null as the third
 * value.
 */
package com.mirotra.customer.core.promo.adapters;

import com.mirotra.customer.core.common.adapters.PromoClickListener;
import com.mirotra.customer.core.promo.network.dto.PromoListDto;

/** The promo grid's tiles: picture and name. */
public class FilteredPromoAdapter extends PromoListAdapter<PromoListDto> {

    public FilteredPromoAdapter(PromoClickListener listener) {
        // Gives the base class the item class and couponId as the key function.
        super(PromoListDto.class, promo -> promo.couponId, listener);
    }

    @Override
    protected void bind(PromoViewHolder holder, PromoListDto promo) {
        // A null promo binds all nulls instead of failing.
        holder.bind(promo != null ? promo.imageDto : null, promo != null ? promo.name : null, null);
    }
}
