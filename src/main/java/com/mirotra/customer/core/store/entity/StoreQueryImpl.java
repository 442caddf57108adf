/*
 * StoreQueryImpl holds a store search in public fields, so the whole object can serve as a request
 * body. The StoreQuery methods only append to the filter and sort lists or overwrite single
 * fields. Text, region, favourites, brand and QR alias have no setter and are written straight to
 * the fields. Bounds copies a map area into four plain numbers that the body can carry.
 */
package com.mirotra.customer.core.store.entity;

import com.google.android.gms.maps.model.LatLngBounds;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.network.dtos.PosSortDto;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;

import java.util.ArrayList;
import java.util.List;

/** The store search as the API takes it in a request body. */
public class StoreQueryImpl implements StoreQuery {

    /**
     * The lists are final and start empty, so add calls always append; filters and sorts keep the
     * order they were added in.
     */
    public final List<StoreFilter> filters = new ArrayList<>();
    public final List<PosSortDto> sorts = new ArrayList<>();
    public PosLocation location;
    /**
     * Kilometres around location, as set through setSearchRadius.
     */
    public int searchRadius;
    public String storeScope;
    /** Words the store's name or address must hold. */
    public String searchText;
    /** Only stores inside it, when set. */
    public Bounds region;
    /**
     * Set directly on the field; no StoreQuery method touches it.
     */
    public boolean favoritesOnly;
    public String brandId;
    public String qrAlias;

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
        // Counts the filters list alone, so searchText, region, favoritesOnly, brandId and qrAlias
        // never raise it; a query with only searchText gives 0.
        return filters.size();
    }

    /** An area between two latitudes and two longitudes. */
    public static class Bounds {
        public final double south;
        public final double west;
        public final double north;
        public final double east;

        /**
         * The corner values are copied once, so a later change to the map's bounds object does not
         * move this area.
         */
        public Bounds(LatLngBounds bounds) {
            // South and west come from the southwest corner, north and east from the northeast
            // corner.
            this.south = bounds.southwest.latitude;
            this.west = bounds.southwest.longitude;
            this.north = bounds.northeast.latitude;
            this.east = bounds.northeast.longitude;
        }
    }
}
