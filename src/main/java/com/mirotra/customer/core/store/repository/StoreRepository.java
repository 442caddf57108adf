package com.mirotra.customer.core.store.repository;

import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.store.network.dtos.StoreFullDto;

import rx.Single;

/** The chain's stores. */
public class StoreRepository {

    private final ApiClient api;

    public StoreRepository(ApiClient api) {
        this.api = api;
    }

    /** The store, or null when the server no longer knows it. */
    public Single<StoreFullDto> getStore(String storeId) {
        return api.getStore(storeId).onErrorResumeNext(e -> e instanceof PosErrorContainer
                && ((PosErrorContainer) e).status == 404 ? Single.just(null) : Single.error(e));
    }
}
