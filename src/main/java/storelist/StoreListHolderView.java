/*
 * Contract between the store list presenter and the holder screen, which is also a location
 * source. The holder passes store results, single-store updates, errors and loading states on to
 * its list and map children. It also reports its own state back, such as readiness, map visibility
 * and page size, and opens the location editor and store details when asked.
 */
package storelist;

import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.List;

import locationsource.LocationSourceProvider;
import storeresults.StoreListResponse;

/** The store list holder as its presenter drives it. */
public interface StoreListHolderView extends LocationSourceProvider {
    boolean isFragmentReady();

    boolean isShowingMap();

    void onStoresLoaded(StoreListResponse response);

    void appendStores(List<StoreLessDto> stores);

    void onStoreUpdated(StoreLessDto store);

    void showError(Throwable error);

    /** A page failed: the children offer to retry it. */
    void onStoresLoadFinished();

    void setFavorite(boolean checked);

    void setFavoriteVisible(boolean visible);

    void openLocationEditor(PosLocation location);

    int getPageSize();

    void setSearchQuery(String query);

    /** Asks for a reload of the stores, in the map's visible region while the map shows. */
    void refreshMap();

    void setFilterCount(int filterCount);

    /** A first page failed. */
    void onMapError(Throwable error);

    /** A first page is loading. */
    void onMapRefresh();

    void openStoreDetails(StoreQuery storeQuery);
}
