/*
 * Shows the stores a customer can pick for an order, as a list with an optional map laid over it,
 * and passes the pick to the parent's cart through StoreSelectionListener. Each load goes through
 * loadStores, which builds a query from the tenant and order type arguments, the chosen address
 * and the map region. It then feeds the result to the adapter, the map and the loading-state
 * views. Loads are triggered by the address field, by addresses emitted from the listener's
 * getStoreSource, by the map's area search, by swipe-to-refresh, and by the retry and empty-state
 * buttons. onViewCreated must run before any load, because it creates the listener, state
 * controller and adapter that loading uses.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.base.fragments.BaseHolderFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.AddressSearchController;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.browse.fragments.StoreMapFragment;
import com.mirotra.customer.core.browse.fragments.YandexStoreMapFragment;
import com.mirotra.customer.core.common.views.ClearableAutoCompleteTextView;
import com.mirotra.customer.core.common.views.LayoutParamsFactory;
import com.mirotra.customer.core.order.adapters.StoreListAdapter;
import com.mirotra.customer.core.store.entity.StoreField;
import com.mirotra.customer.core.store.entity.StoreQueryImpl;
import com.mirotra.customer.core.store.network.dtos.PosFilter;
import com.mirotra.customer.core.store.network.dtos.PosSortDto;
import com.mirotra.customer.core.store.network.dtos.StoreFilter;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import analytics.Analytics;
import host.CartHost;
import rx.Observable;
import storeresults.StoreListResponse;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class StoreListSelectionFragment extends BaseHolderFragment implements AddressSearchController.AddressSearchListener,
        StoreMapFragment.MapHost {

    public static final String TAG = "StoreListSelectionFragment";

    // UI элементы
    private TextView errorLabel;
    private SwipeRefreshLayout swipeRefresh;
    private LoadingStateController stateController;
    private RecyclerView recyclerView;

    // адаптеры
    private StoreListAdapter storeAdapter;

    // поля
    private StoreSelectionListener listener;
    /**
     * Replaced only by a non-empty result, so after an empty load it still holds the previous
     * stores; toggleMapList hands this list to a newly added map.
     */
    private List<StoreLessDto> stores = new ArrayList<>();
    private String tenantId;
    /**
     * Added as a service-type filter to every query when non-empty, and passed to the adapter
     * together with orderDate.
     */
    private String orderType;
    private Date orderDate;
    /**
     * True while a map child fragment has been added to map_fragment_container; only toggleMapList
     * changes it.
     */
    private boolean mapMode;

    private AddressSearchController addressSearch;
    /**
     * When this address has coordinates, queries carry its location and a distance sort.
     */
    private Address selectedLocation;
    /** The map's region searched with "search this area"; null for everywhere. */
    private VisibleRegion region;

    public static Fragment newInstance(String tenantId, String orderType, Date orderDate) {
        Fragment fragment = new StoreListSelectionFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.storeselect_f);
        args.putString("tenant_id", tenantId);
        args.putString("order_type", orderType);
        if (orderDate != null) {
            args.putLong("order_date", orderDate.getTime());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    // interfaces

    public interface StoreSelectionListener {

        void onStoreSelected(StoreLessDto store);

        void onStoreOpened(StoreLessDto store);

        void onLocationSelected(Address location);

        /**
         * Subscribed once in onViewCreated; each emitted address replaces selectedLocation, fills
         * the search field and reloads the stores.
         */
        Observable<Address> getStoreSource();

    }

    // common

    public void selectStore(StoreLessDto store) {
        listener.onStoreSelected(store);
    }

    /** Shows the store's info. */
    public void openStore(StoreLessDto store) {
        listener.onStoreOpened(store);
    }

    @Override
    public void searchRegion(VisibleRegion region) {
        // The region stays in effect for every later load; no code in this class sets it back to
        // null.
        this.region = region;
        loadStores();
    }

    @Override
    public void onStoreClicked(StoreLessDto store) {
        selectStore(store);
    }

    public StoreSelectionListener getListener() {
        return listener;
    }

    public Address getSelectedLocation() {
        return selectedLocation;
    }

    private void reloadStores() {
        loadStores();
    }

    /**
     * Both finders read the same container and cast its fragment; onAddressChanged and
     * toggleMapList pick the map type by the Yandex maps flag.
     */
    private StoreMapFragment findMapFragment() {
        return (StoreMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
    }

    private YandexStoreMapFragment findYandexMapFragment() {
        return (YandexStoreMapFragment) getChildFragmentManager().findFragmentById(R.id.map_fragment_container);
    }

    private OrderHolderFragment getHostFragment() {
        return (OrderHolderFragment) getParentFragment();
    }

    // лайфцикл

    @Override
    public void onAddressChanged(final Address address) {
        // Called by AddressSearchController. The new address goes to the map that is showing,
        // chosen by the same flag used when the map was added, and the stores reload around it.
        selectedLocation = address;
        if (mapMode) {
            if (Application.getInstance().getConfig().isYandexMapsEnabled()) {
                YandexStoreMapFragment yandexMapFragment = findYandexMapFragment();
                if (yandexMapFragment != null) {
                    yandexMapFragment.setLocation(address);
                }
            } else {
                StoreMapFragment mapFragment = findMapFragment();
                if (mapFragment != null) {
                    mapFragment.setLocation(address);
                }
            }
        }
        loadStores();
    }

    @Override
    protected void bindViews(View mainView) {
        recyclerView = findView(R.id.content_ui);
        ((TextView) findView(R.id.empty_label)).setText(R.string.stores_is_empty);

        AppCompatButton emptyBtn = findView(R.id.empty_button);
        emptyBtn.setText(R.string.open_filters);
        // The empty-state button does not change the query; through onFiltersUpdated it only
        // reloads with the current one.
        emptyBtn.setOnClickListener(this::onFiltersClick);

        ((ImageView) findView(R.id.empty_icon)).setImageResource(R.drawable.ic_stores_empty);

        errorLabel = findView(R.id.error_label);

        swipeRefresh = findView(R.id.refresh);
        setClickListener(R.id.try_again_button, this::onRetryClick);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackScreen("mirotra.customer.common.storePicker");
        Bundle args = getArguments();
        if (args != null) {
            tenantId = args.getString("tenant_id");
            orderType = args.getString("order_type");
            // A missing date reads as 0, which leaves orderDate null.
            long orderDateMillis = args.getLong("order_date");
            if (orderDateMillis > 0) {
                orderDate = new Date(orderDateMillis);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent must implement CartHost. The listener is set only here, so getListener
        // returns null and selectStore fails before the view exists.
        listener = ((CartHost) getParentFragment()).getCart();

        // This must exist before any load, since showLoading and the show methods below switch
        // among these four views.
        stateController = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(recyclerView)
                .errorView(view.findViewById(R.id.error_ui))
                .emptyView(view.findViewById(R.id.empty_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();

        OrderHolderFragment fragment = getHostFragment();
        // The host toolbar is cleared first, so that only this screen's map toggle and title
        // remain.
        fragment.clearToolbarViews();

        final ImageView mapButton = new ImageView(requireActivity());
        mapButton.setBackgroundResource(DrawableHelper.resolveResourceId(requireContext(),
                R.attr.selectableItemBackgroundBorderless));
        mapButton.setImageResource(R.drawable.ic_map_black);
        mapButton.setLayoutParams(LayoutParamsFactory.createFrame(56, 56.0F));
        mapButton.setScaleType(ImageView.ScaleType.CENTER);
        mapButton.setOnClickListener(v -> onMapToggleClick(mapButton, v));

        fragment.setToolbarEndView(mapButton);
        fragment.setToolbarTitleRes(R.string.select_store);

        recyclerView.setHasFixedSize(true);
        storeAdapter = new StoreListAdapter(this, orderType, orderDate);

        recyclerView.setAdapter(storeAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        swipeRefresh.setOnRefreshListener(this::loadStores);

        // This fragment is the controller's listener, so addresses chosen in the field arrive in
        // onAddressChanged.
        addressSearch = new AddressSearchController(this, (ClearableAutoCompleteTextView) view.findViewById(R.id.address_search));

        // Subscribed last because onAddressSet uses addressSearch, and loadStores uses
        // stateController, swipeRefresh and storeAdapter, which must all exist if the source emits
        // at once; errors are only logged.
        addSubscription(listener.getStoreSource()
                .subscribe(this::onAddressSet, ErrorLogger::log));
    }

    private void onFiltersClick(View v) {
        onFiltersUpdated();
    }

    private void onFiltersUpdated() {
        loadStores();
    }

    private void onRetryClick(View v) {
        reloadStores();
    }

    private void onMapToggleClick(ImageView mapButton, View v) {
        toggleMapList(mapButton);
    }

    private void onAddressSet(final Address address) {
        selectedLocation = address;
        addressSearch.setAddress(selectedLocation);
        loadStores();
    }

    private void toggleMapList(ImageView mapButton) {
        if (mapMode) {
            if (Application.getInstance().getConfig().isYandexMapsEnabled()) {
                // The map is removed by the tag it was added under, chosen by the same flag.
                removeFragmentByTag("StoreListOnYandexMapFragment");
            } else {
                removeFragmentByTag("StoreListOnMapFragment");
            }
            mapMode = false;
        } else {
            if (Application.getInstance().getConfig().isYandexMapsEnabled()) {
                // The Yandex map receives the stores as Gson JSON in its arguments, while the
                // other map receives them through showStores before it is added; both get the last
                // non-empty result.
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .add(R.id.map_fragment_container, YandexStoreMapFragment.newInstance(JsonUtils.getGson().toJson(stores)), "StoreListOnYandexMapFragment")
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .add(R.id.map_fragment_container, withStores(StoreMapFragment.newInstance()), "StoreListOnMapFragment")
                        .commit();
            }
            mapMode = true;
        }
        // The icon shows the view the button switches to: a list icon while the map is shown, and
        // a map icon otherwise.
        mapButton.setImageResource(mapMode ? R.drawable.ic_list_black : R.drawable.ic_map_black);
    }

    private StoreMapFragment withStores(StoreMapFragment map) {
        map.showStores(stores);
        return map;
    }

    private void loadStores() {
        showLoading();
        StoreQueryImpl query = new StoreQueryImpl();
        query.setSearchRadius(250);
        if (region != null) {
            query.region = new StoreQueryImpl.Bounds(region.latLngBounds);
        }
        // Each filter uses EQUALS joined with AND, so when both are set a store must match the
        // tenant and the order type; an empty value adds no filter.
        if (!TextUtils.isEmpty(tenantId)) {
            query.addFilter(new StoreFilter(tenantId, StoreField.TENANT_ID.selectorValue, PosFilter.FilterMethod.EQUALS, PosFilter.FilterRelation.AND));
        }
        if (!TextUtils.isEmpty(orderType)) {
            query.addFilter(new StoreFilter(orderType, StoreField.SERVICE_TYPES.selectorValue, PosFilter.FilterMethod.EQUALS, PosFilter.FilterRelation.AND));
        }
        if (selectedLocation != null) {
            LatLng location = selectedLocation.getLatLng();
            // The location and the distance sort are added only when the address has coordinates;
            // otherwise the query has no distance sort.
            if (location != null) {
                query.setLocation(new PosLocation(location));
                query.addSort(new PosSortDto(StoreField.DISTANCE.selectorValue, false));
            }
        }
        query.setStoreScope(Application.getInstance().getConfig().getBrandId());
        // The repository is asked with 0 and 100 for this query; results go to showStores and
        // errors to handleLoadError, and each load adds a new subscription.
        addSubscription(Application.getInstance().getStoreRepository().findStores(query, 0, 100)
                .subscribe(this::showStores, this::handleLoadError));

    }

    /**
     * The swipe indicator and the loading view are turned on together; each show method below
     * turns the swipe indicator off again.
     */
    public void showLoading() {
        swipeRefresh.setRefreshing(true);
        stateController.showLoading();
    }

    private void showStores(List<StoreLessDto> stores) {
        // The adapter always receives the result, even an empty one, while the stores field keeps
        // the last non-empty list.
        storeAdapter.setStores(stores);
        if (mapMode && findMapFragment() != null) {
            // While a map is shown, it gets the same results wrapped in a StoreListResponse.
            findMapFragment().onStoresLoaded(new StoreListResponse(stores));
        }
        if (stores.isEmpty()) {
            showEmptyState();
        } else {
            this.stores = stores;
            showStoreList();
        }
    }

    private void showStoreList() {
        swipeRefresh.setRefreshing(false);
        stateController.showContent();
    }

    private void showEmptyState() {
        swipeRefresh.setRefreshing(false);
        stateController.showEmpty();
    }

    private void showErrorView() {
        swipeRefresh.setRefreshing(false);
        stateController.showError();
    }

    private void handleLoadError(Throwable e) {
        showErrorView();
        ErrorLogger.log(e);
        // The message comes from ErrorMessages for this throwable and fragment, and it is set
        // after the error view is shown and the error is logged.
        errorLabel.setText(ErrorMessages.getErrorMessage(e, this).getMessage());
    }

}
