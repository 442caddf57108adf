/*
 * Passes the loyalty points request straight to ApiClient. Nothing is cached, so every call asks
 * the server, and the response stays wrapped as the API returns it.
 */
package com.mirotra.customer.core.profile.repository;

import com.mirotra.customer.core.auth.network.dto.ValueWrapperDto;
import com.mirotra.customer.core.common.network.ApiClient;

import api.ApiResponse;
import rx.Single;

/** The customer's loyalty points. */
public class LoyaltyRepository {

    private final ApiClient api;

    public LoyaltyRepository(ApiClient api) {
        this.api = api;
    }

    /** The points the customer holds with the tenant. */
    public Single<ApiResponse<ValueWrapperDto<Integer>>> getPoints(String tenantId) {
        return api.getPoints(tenantId);
    }
}
