/*
 * Fetches the customer's personal promos through the API client in one request and wraps them in a
 * GetPersonalPromosResponse.
 */
package com.mirotra.customer.core.promo.repository;

import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.promo.network.responses.GetPersonalPromosResponse;

import rx.Single;

/** The customer's promos. */
public class PromoRepository {

    /** As many personal promos as a customer is shown at once. */
    private static final int PERSONAL_PROMOS_LIMIT = 100;

    private final ApiClient api;

    public PromoRepository(ApiClient api) {
        this.api = api;
    }

    public Single<GetPersonalPromosResponse> getPersonalPromos() {
        // Always the first page from offset 0, so promos past the limit are never fetched.
        return api.getPersonalPromos(0, PERSONAL_PROMOS_LIMIT).map(GetPersonalPromosResponse::new);
    }
}
