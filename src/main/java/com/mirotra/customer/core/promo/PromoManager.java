/*
 * Builds a store query filtered to one store id and asks ApiClient for that store's promos.
 */
package com.mirotra.customer.core.promo;

import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.network.dtos.PosFilter;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;

import java.util.List;

import rx.Single;

/** The promos of one store. */
public class PromoManager {

    private static final int LIMIT = 20;
    private final ApiClient api;

    public PromoManager(ApiClient api) {
        this.api = api;
    }

    public Single<List<PromoListDto>> getPromos(String storeId) {
        StoreQueryImpl query = new StoreQueryImpl();
        query.addFilter(new StoreFilter(storeId, "storeId", PosFilter.FilterMethod.EQUALS, PosFilter.FilterRelation.AND));
        // Passes 0 and LIMIT (20) with the query. This class makes no further request, so callers
        // see only what this one call returns.
        return api.getPromos(query, 0, LIMIT);
    }
}
