/*
 * Pages the signed-in customer's personal promos from the API by offset and size, with no filter.
 */
package com.mirotra.customer.core.promo.models;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.dto.PromoDetailsDto;

import java.util.List;

import rx.Single;

/** The signed-in customer's personal promos. */
public class PersonalPromoViewModel extends PromoListViewModel<PromoDetailsDto> {

    @Override
    protected Single<List<PromoDetailsDto>> loadPage(int offset, int size) {
        // Offset and size come straight from the paging source in PromoListViewModel.
        return Application.getInstance().getApi().getPersonalPromos(offset, size);
    }
}
