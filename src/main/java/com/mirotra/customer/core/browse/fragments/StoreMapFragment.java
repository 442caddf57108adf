/*
 * Draws the stores of its parent's search as map markers and passes the user's actions back to
 * that parent, which must implement MapHost. The stores live in one list that the StoreListView
 * calls replace, append to or update by id, and every change redraws all markers from it.
 * showMarkers does nothing until the view is ready, so stores given earlier appear in
 * onViewCreated. The first non-empty draw fits the camera to all stores, and the region button
 * asks the parent to search the region the map shows.
 */
package com.mirotra.customer.core.browse.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import mapstub.PlainMapView;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import storelist.StoreListView;
import storeresults.StoreListResponse;

/**
 * The stores of the holder's search as markers on a map. Once the map is moved, "search in this
 * area" searches the region it shows.
 */
public class StoreMapFragment extends BaseFragment implements StoreListView {

    /** The stores to show; filled before the view exists too, when the holder seeds a new map. */
    private final List<StoreLessDto> stores = new ArrayList<>();
    private PlainMapView mapView;
    private View searchRegionButton;
    private View loadingView;
    private TextView errorLabel;

    public static StoreMapFragment newInstance() {
        return withLayout(new StoreMapFragment());
    }

    /**
     * Generic, so a subclass gets its own type back with the same layout; the base fragment reads
     * the layout id from the arguments.
     */
    static <T extends StoreMapFragment> T withLayout(T fragment) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.browse_f_store_map);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindViews(View view) {
        mapView = findView(R.id.store_map);
        searchRegionButton = findView(R.id.map_searchRegion);
        loadingView = findView(R.id.map_loading);
        errorLabel = findView(R.id.map_error);
        mapView.setOnCameraMoveListener(() -> searchRegionButton.setVisibility(View.VISIBLE));
        setClickListener(R.id.map_searchRegion, v -> {
            searchRegionButton.setVisibility(View.GONE);
            getMapHost().searchRegion(getVisibleRegion());
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.trackScreen("mirotra.customer.store.map");
        showMarkers();
    }

    @Override
    protected String getScreenName() {
        return "StoreMapFragment";
    }

    /** The screen that holds the map: the store list, or the order's store choice. */
    public interface MapHost {
        /** Searches the stores in the region; null for everywhere. */
        void searchRegion(VisibleRegion region);

        void onStoreClicked(StoreLessDto store);
    }

    MapHost getMapHost() {
        // Throws ClassCastException if the parent fragment doesn't implement MapHost, and gives
        // null when there is no parent.
        return (MapHost) getParentFragment();
    }

    /** Centres the map on the address, when it has coordinates. */
    public void setLocation(Address address) {
        // Does nothing before the view is bound, so an address given earlier is not remembered for
        // later.
        if (mapView != null && address != null && address.getLatLng() != null) {
            mapView.moveCamera(address.latitude, address.longitude, 0.05);
        }
    }

    @Override
    public VisibleRegion getVisibleRegion() {
        // Null until the view is bound, which MapHost reads as everywhere.
        return mapView != null ? mapView.getVisibleRegion() : null;
    }

    @Override
    public void onStoresLoaded(StoreListResponse response) {
        // A first page replaces everything, including stores seeded or added before it; the
        // loading and error views are hidden because the load has ended.
        stores.clear();
        stores.addAll(response.stores);
        loadingView.setVisibility(View.GONE);
        errorLabel.setVisibility(View.GONE);
        showMarkers();
    }

    @Override
    public void showStores(List<StoreLessDto> list) {
        // Appends without comparing ids, unlike addStore.
        stores.addAll(list);
        showMarkers();
    }

    @Override
    public void addStore(StoreLessDto store) {
        // A store whose id is already listed is replaced in place and keeps its position; a new id
        // goes to the end. Example: with ids [a, b], addStore(b') gives [a, b'] and addStore(c)
        // gives [a, b, c].
        for (int i = 0; i < stores.size(); i++) {
            if (stores.get(i).id.equals(store.id)) {
                stores.set(i, store);
                showMarkers();
                return;
            }
        }
        stores.add(store);
        showMarkers();
    }

    /** The map has no next-page row; its markers come with the pages the list loads. */
    @Override
    public void showNextPageLoading() {
    }

    @Override
    public void showError(Throwable error) {
        loadingView.setVisibility(View.GONE);
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setText(ErrorMessages.getErrorMessage(error, this).getMessage());
    }

    @Override
    public void showLoading() {
        errorLabel.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /** The map asks for pages of the list's size. */
    @Override
    public int getPageSize() {
        return 20;
    }

    /** Puts a marker per store; the first stores shown also place the camera over all of them. */
    private void showMarkers() {
        if (!isFragmentReady()) {
            return;
        }
        // Clearing first means a redraw never doubles markers.
        mapView.clear();
        for (StoreLessDto store : stores) {
            // Each marker reports the store it was made for, and asks for the parent only when
            // tapped.
            mapView.addMarker(store.name, store.latitude, store.longitude, () -> getMapHost().onStoreClicked(store));
        }
        // Skipped once the map reports its camera set, so later redraws don't move the user's
        // view.
        if (!mapView.isCameraSet() && !stores.isEmpty()) {
            LatLngBounds.Builder bounds = LatLngBounds.builder();
            for (StoreLessDto store : stores) {
                bounds.include(new LatLng(store.latitude, store.longitude));
            }
            mapView.moveCamera(bounds.build());
        }
    }
}
