package com.mirotra.customer.core.store.entity;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.dtos.PosSortDto;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;

import java.util.ArrayList;
import java.util.List;

/** The store search as the API takes it in a request body. */
public class StoreQueryImpl implements StoreQuery {

    public final List<StoreFilter> filters = new ArrayList<>();
    public final List<PosSortDto> sorts = new ArrayList<>();
    public PosLocation location;
    public int searchRadius;
    public String storeScope;

    @Override
    public void addFilter(StoreFilter filter) {
        filters.add(filter);
    }

    @Override
    public void addSort(PosSortDto sort) {
        sorts.add(sort);
    }

    @Override
    public void setLocation(PosLocation location) {
        this.location = location;
    }

    @Override
    public void setSearchRadius(int radiusKm) {
        this.searchRadius = radiusKm;
    }

    @Override
    public void setStoreScope(String storeScope) {
        this.storeScope = storeScope;
    }

    @Override
    public int getFiltersCount() {
        return filters.size();
    }
}
