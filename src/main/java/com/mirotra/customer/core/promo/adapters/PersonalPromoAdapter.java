/*
 * Binds full promo details to rows, passing the image, name and description.
 */
package com.mirotra.customer.core.promo.adapters;

import com.mirotra.customer.core.common.adapters.PromoClickListener;
import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;

/** The personal promos' rows: picture, name and description. */
public class PersonalPromoAdapter extends PromoListAdapter<PromoDetailsDto> {

    public PersonalPromoAdapter(PromoClickListener listener) {
        // Uses the same couponId key as the grid adapter, but typed to PromoDetailsDto.
        super(PromoDetailsDto.class, promo -> promo.couponId, listener);
    }

    @Override
    protected void bind(PromoViewHolder holder, PromoDetailsDto promo) {
        // A null promo binds all three values as null.
        holder.bind(promo != null ? promo.imageDto : null, promo != null ? promo.name : null,
                promo != null ? promo.description : null);
    }
}
