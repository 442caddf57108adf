/*
 * Wraps the API client's store calls as Singles: a paged search, a lookup of the first match with
 * full details, and a fetch by id that turns a 404 into null.
 */
package com.mirotra.customer.core.store.repository;

import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.List;

import rx.Single;

/** The stores of the server. */
public class StoreRepository {

    private final ApiClient api;

    public StoreRepository(ApiClient api) {
        this.api = api;
    }

    /** The page (from 0) of the stores the query finds. */
    public Single<List<StoreLessDto>> findStores(StoreQuery query, int page, int size) {
        return api.searchStores(query, page, size).map(response -> response.stores);
    }

    /** The first store the query finds, with its details. */
    public Single<StoreFullDto> findStore(StoreQuery query) {
        // Searches page 0 with size 1 and then loads the match by id, so two requests are made. An
        // empty result fails with a 404 error container, so callers can handle it as a missing
        // store.
        return findStores(query, 0, 1).flatMap(stores -> stores.isEmpty()
                ? Single.<StoreFullDto>error(new PosErrorContainer(404, "Store not found", null))
                : api.getStore(stores.get(0).id));
    }

    /** The store, or null when the server no longer knows it. */
    public Single<StoreFullDto> getStore(String storeId) {
        // Only a PosErrorContainer with status 404 becomes a null value; any other error, network
        // failures included, passes on unchanged.
        return api.getStore(storeId).onErrorResumeNext(e -> e instanceof PosErrorContainer
                && ((PosErrorContainer) e).status == 404 ? Single.just(null) : Single.error(e));
    }
}
