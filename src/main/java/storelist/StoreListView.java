/*
 * Contract for the list and map children of the store list holder. They receive a first page, next
 * pages, single-store additions and loading and error states, and they report readiness, page size
 * and, for a map, the visible region that limits a search.
 */
package storelist;

import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.List;

import storeresults.StoreListResponse;

/** A child of the store list holder that shows the stores: the list or a map. */
public interface StoreListView {
    boolean isFragmentReady();

    /** The map's visible area; null where nothing is on a map. */
    VisibleRegion getVisibleRegion();

    /** The first page of a new search. */
    void onStoresLoaded(StoreListResponse response);

    /** The next page. */
    void showStores(List<StoreLessDto> stores);

    void addStore(StoreLessDto store);

    void showNextPageLoading();

    void showError(Throwable error);

    void showLoading();

    int getPageSize();
}
