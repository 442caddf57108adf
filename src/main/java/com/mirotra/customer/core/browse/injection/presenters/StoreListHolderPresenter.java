/*
 * Keeps the store search's state and turns it into repository queries for the holder view. Every
 * change to the text, filters, region or chosen location, and the first device fix, rebuilds the
 * query from the current fields and reloads the first page, cancelling any page still loading.
 * Later pages are requested by the view through loadStores(page, size). The location comes from
 * the last known one, then from device fixes until the user chooses one, and adds a distance sort.
 * The region limits the search to map bounds; a search or filter given no region clears it.
 */
package com.mirotra.customer.core.browse.injection.presenters;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Supplier;

import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.store.entity.StoreField;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.network.dtos.PosFilter;
import com.mirotra.customer.core.store.network.dtos.PosSortDto;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import locationui.LocationListener;
import rx.Subscription;
import storelist.StoreListHolderView;
import storeresults.StoreListResponse;

/**
 * The store search of the store list holder: its text, filters, favourites, location and map
 * region, and the pages it loads. The first page goes to {@link StoreListHolderView#onStoresLoaded},
 * the next ones to {@link StoreListHolderView#appendStores}.
 */
public class StoreListHolderPresenter {

    private final StoreListHolderView view;
    private final String qrAlias;
    private final String brandId;
    private final LocationListener locationListener;
    private final Supplier<Boolean> loggedIn;

    /**
     * Trimmed and never null; the empty string means no text.
     */
    private String searchText = "";
    private List<StoreFilter> filters = new ArrayList<>();
    private boolean favoritesOnly;
    /**
     * Null until a last known location or a device fix exists; while it is null the query has no
     * distance sort.
     */
    private PosLocation location;
    /** The user chose the location; device fixes no longer move it. */
    private boolean locationChosen;
    private LatLngBounds region;
    /**
     * Non-null while device fixes are being listened to, which stops a second activation.
     */
    private LocationSource locationSource;
    /**
     * Cancelled before each new request, together with nextPage, so results of an older query
     * never reach the view.
     */
    private Subscription firstPage;
    private Subscription nextPage;

    @Inject
    public StoreListHolderPresenter(StoreListHolderView view, @Nullable @Named("qrAlias") String qrAlias,
                                    @Named("brandId") String brandId, LocationListener locationListener,
                                    @Named("loggedIn") Supplier<Boolean> loggedIn) {
        this.view = view;
        this.qrAlias = qrAlias;
        this.brandId = brandId;
        this.locationListener = locationListener;
        this.loggedIn = loggedIn;
    }

    /** Shows the search's state on a new list and loads its first page. */
    public void start() {
        // Favourites need both the config switch and a signed-in customer, checked at each start.
        view.setFavoriteVisible(Application.getInstance().getConfig().isFavoritesEnabled() && loggedIn.get());
        view.setFavorite(favoritesOnly);
        view.setFilterCount(filters.size());
        if (!TextUtils.isEmpty(searchText)) {
            view.setSearchQuery(searchText);
        }
        // A location kept from before, chosen or from a fix, wins over the last known one.
        if (location == null) {
            location = Application.getInstance().getLocationManager().getLastLocation();
        }
        locationListener.updateLocation(location);
        if (Application.getInstance().getLocationManager().hasLocationPermission()) {
            followDeviceLocation();
        }
        // Starts with no region, so a new list always opens on a search everywhere.
        loadStores();
    }

    /** The device's location now moves the stores' order, until the user chooses one. */
    public void onLocationPermissionGranted() {
        followDeviceLocation();
    }

    private void followDeviceLocation() {
        if (locationSource == null) {
            locationSource = view.createLocationSource();
            locationSource.activate(this::onDeviceLocation);
        }
    }

    private void onDeviceLocation(Location fix) {
        if (!view.isFragmentReady()) {
            // the screen is gone: its next start listens again
            locationSource.deactivate();
            locationSource = null;
            return;
        }
        if (locationChosen) {
            return;
        }
        // Only the first fix reloads, because until then the query had no distance sort; later
        // fixes only update the listener, so the list doesn't reload at every move. first must be
        // read before location is overwritten.
        boolean first = location == null;
        location = new PosLocation(fix);
        locationListener.updateLocation(location);
        if (first) {
            refreshStores();
        }
    }

    /** All stores the search finds, wherever they are. */
    public void loadStores() {
        region = null;
        refreshStores();
    }

    public void loadStoresInRegion(@Nullable VisibleRegion visibleRegion) {
        region = visibleRegion != null ? visibleRegion.latLngBounds : null;
        refreshStores();
    }

    /** The map's visible region, or null for everywhere. */
    public void refreshMapStores(@Nullable VisibleRegion visibleRegion) {
        loadStoresInRegion(visibleRegion);
    }

    /** Back to the list: a region search ends. */
    public void switchToList() {
        if (region != null) {
            loadStores();
        }
    }

    public void retry() {
        refreshStores();
    }

    /** Loads the first page again, with the current search. */
    public void refreshStores() {
        // Both requests are cancelled, since later pages of an old query would otherwise be
        // appended to the new list.
        unsubscribe(firstPage);
        unsubscribe(nextPage);
        view.onMapRefresh();
        // Page 0 at the view's page size; its errors go to onMapError.
        firstPage = Application.getInstance().getStoreRepository().findStores(buildQuery(), 0, view.getPageSize())
                .subscribe(stores -> view.onStoresLoaded(new StoreListResponse(stores)), view::onMapError);
    }

    /** Loads a page (from 0) after the first. */
    public void loadStores(int page, int size) {
        unsubscribe(nextPage);
        nextPage = Application.getInstance().getStoreRepository().findStores(buildQuery(), page, size)
                .subscribe(view::appendStores, error -> {
                    view.showError(error);
                    view.onStoresLoadFinished();
                });
    }

    public void search(String query) {
        searchInRegion(query, null);
    }

    public void searchInRegion(String query, @Nullable VisibleRegion visibleRegion) {
        // Example: with searchText "pizza", search(" pizza ") trims to "pizza", has no region and
        // returns without reloading. A different text, or a region with other bounds than the
        // current one, reloads. Repeating the same text without a region therefore leaves the
        // current region in place.
        String text = query == null ? "" : query.trim();
        LatLngBounds bounds = visibleRegion != null ? visibleRegion.latLngBounds : null;
        if (text.equals(searchText) && (bounds == null || bounds.equals(region))) {
            return;
        }
        searchText = text;
        loadStoresInRegion(visibleRegion);
    }

    public void onFilterClicked() {
        // Only the filters go to the filter screen, serialized as a StoreQueryImpl and requested
        // under SEARCH_FILTER_REQUEST.
        StoreQueryImpl current = new StoreQueryImpl();
        for (StoreFilter filter : filters) {
            current.addFilter(filter);
        }
        Navigator.openStoreFilters(Application.getInstance().getCurrentActivity(), JsonUtils.toJson(current),
                RequestCodes.SEARCH_FILTER_REQUEST);
    }

    /** The filters of the filter screen's result, everywhere. */
    public void applyFilter(String filter) {
        applyFilterInRegion(filter, null);
    }

    public void applyFilterInRegion(String filter, @Nullable VisibleRegion visibleRegion) {
        // The parsed filters replace the current ones entirely, and the region becomes the given
        // one, or none when it is null.
        filters = JsonUtils.getGson().fromJson(filter, StoreQueryImpl.class).filters;
        view.setFilterCount(filters.size());
        loadStoresInRegion(visibleRegion);
    }

    /** Switches between all stores and the favourite ones; the holder reloads them. */
    public void onFavoriteClicked() {
        favoritesOnly = !favoritesOnly;
        view.setFavorite(favoritesOnly);
    }

    /** Opens the editor of the location the stores are ordered by. */
    public void onLocationClicked() {
        view.openLocationEditor(location);
    }

    public void onLocationChosen(String chosenLocation) {
        onLocationSelected(chosenLocation);
    }

    /** The user's location: the stores are ordered by their distance from it. */
    public void onLocationSelected(String chosenLocation) {
        // From here on device fixes are ignored, because onDeviceLocation returns while
        // locationChosen is set.
        location = JsonUtils.getGson().fromJson(chosenLocation, PosLocation.class);
        locationChosen = true;
        locationListener.updateLocation(location);
        refreshStores();
    }

    public void onStoreClicked(StoreLessDto store) {
        StoreQueryImpl query = new StoreQueryImpl();
        // A single ID-equals filter on the store's id; StoreDetailsFragment reads this query back
        // to find that one store.
        query.addFilter(new StoreFilter(store.id, StoreField.ID.selectorValue, PosFilter.FilterMethod.EQUALS, PosFilter.FilterRelation.AND));
        view.openStoreDetails(query);
    }

    private StoreQueryImpl buildQuery() {
        // Built fresh on every call, so each request carries the search as it was when sent.
        StoreQueryImpl query = new StoreQueryImpl();
        for (StoreFilter filter : filters) {
            query.addFilter(filter);
        }
        query.searchText = searchText;
        query.favoritesOnly = favoritesOnly;
        query.brandId = brandId;
        query.qrAlias = qrAlias;
        if (region != null) {
            query.region = new StoreQueryImpl.Bounds(region);
        }
        if (location != null) {
            query.setLocation(location);
            // The distance sort is added only together with a location, which the query also
            // carries.
            query.addSort(new PosSortDto(StoreField.DISTANCE.selectorValue, false));
        }
        return query;
    }

    private static void unsubscribe(Subscription subscription) {
        // Null-safe because both subscriptions are null until their first request.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
