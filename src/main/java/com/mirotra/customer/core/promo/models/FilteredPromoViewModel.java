/*
 * Keeps the chosen store query as LiveData and reads it on every page load, so a new query takes
 * effect once the list is refreshed.
 */
package com.mirotra.customer.core.promo.models;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.promo.network.dto.PromoListDto;
import com.mirotra.customer.core.store.entity.StoreQuery;

import java.util.List;

import rx.Single;

/** The promo grid for the store query; a new query reloads it from the first page. */
public class FilteredPromoViewModel extends PromoListViewModel<PromoListDto> {

    private final MutableLiveData<StoreQuery> storeQuery = new MutableLiveData<>();

    public LiveData<StoreQuery> getStoreQuery() {
        return storeQuery;
    }

    public void setStoreQuery(StoreQuery query) {
        // The value is set before refresh so the new data source's first load reads it; setValue
        // must be called on the main thread.
        storeQuery.setValue(query);
        refresh();
    }

    @Override
    protected Single<List<PromoListDto>> loadPage(int offset, int size) {
        // A null query is passed through as it is; the fragment uses null for all stores.
        return Application.getInstance().getApi().getPromos(storeQuery.getValue(), offset, size);
    }
}
