/*
 * Runs a store-browsing screen that switches one toolbar, search box and collapsing app bar
 * between a list child fragment and a map child fragment. User input such as search text, the
 * filter and favourite buttons, toolbar taps and the map toggle goes to an injected presenter.
 * While the map is showing, region-bounded presenter calls are used with the map's visible region.
 * The presenter answers through the view callbacks, and each result is passed to whichever child
 * fragments are found by tag and report ready. The shared showingMap flag picks the query variant,
 * the toolbar subtitle and the toggle icon; it is saved in the instance state and restored in
 * onViewCreated.
 */
package com.mirotra.customer.core.browse.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.mirotra.customer.core.auth.AuthState;
import com.mirotra.customer.core.base.fragments.BaseHolderFragment;
import com.mirotra.customer.core.browse.injection.components.BrowseComponent;
import com.mirotra.customer.core.browse.injection.components.DaggerBrowseComponent;
import com.mirotra.customer.core.browse.injection.modules.StoreListHolderModule;
import com.mirotra.customer.core.browse.injection.presenters.StoreListHolderPresenter;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.MessageHelper;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.PosLocation;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.push.PushManager;
import com.mirotra.customer.core.common.utils.DebounceHelper;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.store.entity.StoreQuery;
import com.google.android.gms.maps.model.VisibleRegion;
import com.mirotra.customer.core.store.network.dtos.StoreLessDto;

import locationsource.LocationSourceProvider;
import locationui.LocationListener;
import storelist.AppBarDragCallback;
import storelist.StoreListView;
import storelist.StoreListHolderView;
import storeresults.StoreListResponse;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import com.google.android.gms.maps.LocationSource;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class StoreListHolderFragment extends BaseHolderFragment implements LocationListener, StoreListHolderView, LocationSourceProvider, PushManager.PushListener,
        StoreMapFragment.MapHost {
    private static final String TAG = "StoreListHolderFragment";
    /**
     * Bundle key under which showingMap is saved in onSaveInstanceState and read back in
     * onViewCreated.
     */
    public static final String MAP_VIEW_ARG = "is_map_view";

    /**
     * Built only when null in onCreate, so a fragment instance that gets onCreate again keeps
     * injecting from the same component.
     */
    private BrowseComponent component;

    /**
     * Filled by component.inject in onCreate; every callback that uses it relies on that having
     * run first.
     */
    @Inject
    StoreListHolderPresenter presenter;

    private Toolbar toolbar;
    private TextView filterCountView;
    private ImageView filterIcon;
    private SearchView searchView;
    private View searchPanel;
    private AppBarLayout appBarLayout;
    private View favoriteButton;
    private ImageView favoriteIcon;

    /**
     * Local copy of the stores received so far: replaced on a full load and extended on each
     * appended page. A newly created map fragment is seeded from it so it shows stores before any
     * further load.
     */
    private final List<StoreLessDto> storeList = new ArrayList<>();
    /**
     * Identity key passed to DebounceHelper on every keystroke and again to cancel in
     * onDestroyView; both calls must use this same object.
     */
    private final Object searchDebounceLock = new Object();
    /**
     * True while the map child is the one shown; it starts false, so a fresh screen opens in list
     * mode.
     */
    private boolean showingMap;

    @Override
    protected void bindViews(View view) {
        searchPanel = findView(R.id.searchPanelView);
        appBarLayout = findView(R.id.searchPanelParent);
        appBarLayout.addOnOffsetChangedListener((layout, offset) -> onAppBarOffsetChanged(layout, offset));
        // The coordinator's behavior can be null when the layout declares none, so a new one is
        // created so the drag callback can still be installed; reassigning the layout params
        // applies it.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (behavior == null) {
            behavior = new AppBarLayout.Behavior();
        }
        behavior.setDragCallback(new AppBarDragCallback());

        layoutParams.setBehavior(behavior);
        appBarLayout.setLayoutParams(layoutParams);

        searchView = findView(R.id.searchView);
        // The SearchView's built-in close button and text field are found by the appcompat library
        // ids so their colours can be set from resources.
        ImageView closeButton = searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.getDrawable().setColorFilter(getResources().getColor(R.color.search_color), PorterDuff.Mode.MULTIPLY);
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        editText.setTextColor(getResources().getColor(R.color.text_color));
        editText.setHintTextColor(getResources().getColor(R.color.search_color));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // A region search runs only when the map is showing, the map fragment exists and it
            // has a visible region. Otherwise a plain search runs, for example right after
            // switching to a map that has no region yet.
            private void runSearch(String query) {
                StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
                if (showingMap && mapFragment != null && mapFragment.getVisibleRegion() != null) {
                    presenter.searchInRegion(query, mapFragment.getVisibleRegion());
                } else {
                    presenter.search(query);
                }
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // search runs only after 700 ms without further input
                DebounceHelper.debounce(() -> runSearch(query), 700, searchDebounceLock);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to the SearchView's default handling; searches are
                // started only from text changes.
                return false;
            }
        });
        toolbar = findView(R.id.app_toolbar);
        filterCountView = findView(R.id.toolbar_filterCount);
        filterIcon = findView(R.id.toolbar_filter);
        filterIcon.setImageDrawable(
            DrawableHelper.getTintedDrawable(R.drawable.ic_filter, R.color.toolbar_icon_color)
        );

        favoriteIcon = findView(R.id.favoriteButtonIcon);
        favoriteButton = findView(R.id.favoriteButton);

        setClickListener(R.id.filterButton, this::onFilterClicked);
        setClickListener(R.id.favoriteButton, this::onFavoriteClicked);
        setClickListener(R.id.app_toolbar, this::onToolbarClicked);
    }

    private void onAppBarOffsetChanged(AppBarLayout layout, int offset) {
        // The offset is zero or negative as the bar scrolls up, and the bar counts as collapsed
        // when its absolute value equals the total scroll range. With a range of 200, an offset of
        // -200 gives 200 - 200 = 0 and hides details; -150 gives -50 and does nothing.
        boolean isCollapsed =  (Math.abs(offset) - layout.getTotalScrollRange()) == 0 ;
        if (isCollapsed) {
            hideDetails();
        }
    }

    /**
     * The layout id goes into the arguments bundle, which the framework keeps across fragment
     * recreation.
     */
    public static StoreListHolderFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.browse_f_store_list_holder);

        StoreListHolderFragment storeListHolderFragment = new StoreListHolderFragment();
        storeListHolderFragment.setArguments(args);
        return storeListHolderFragment;
    }

    /**
     * Same as newInstance, plus the alias, which onCreate reads back and hands to the injection
     * module.
     */
    public static StoreListHolderFragment newInstanceWithQrAlias(String qrAlias) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.browse_f_store_list_holder);
        args.putString("qr_alias", qrAlias);

        StoreListHolderFragment storeListHolderFragment = new StoreListHolderFragment();
        storeListHolderFragment.setArguments(args);
        return storeListHolderFragment;
    }

    @Override
    public boolean isShowingMap() {
        return showingMap;
    }

    /**
     * Reloads for the current mode: the map's visible region when the map is showing and its
     * fragment is found, otherwise the full list.
     */
    private void loadStoresInVisibleRegion() {
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        if (showingMap && mapFragment != null) {
            presenter.loadStoresInRegion(mapFragment.getVisibleRegion());
        } else {
            presenter.loadStores();
        }
    }

    private void onFilterClicked(View view) {
        presenter.onFilterClicked();
    }

    /**
     * Reload after the presenter handles the favourite toggle, so the shown stores match the new
     * state.
     */
    private void onFavoriteClicked(View view) {
        presenter.onFavoriteClicked();
        loadStoresInVisibleRegion();
    }

    /**
     * A toolbar tap reaches the presenter only in list mode, where it shows the location to edit.
     */
    private void onToolbarClicked(View view) {
        if (!showingMap) {
            presenter.onLocationClicked();
        }
    }

    /**
     * Scrolls the list to top in both directions, then shows the list or a map fragment. A map
     * fragment is reused when one exists; otherwise it is created seeded with storeList. The flag
     * flips only after these steps because every branch above tests its old value.
     */
    private void onMapToggleClicked(ImageView buttonIcon, View view) {
        StoreListFragment storeListFragment = (StoreListFragment) findFragmentByTag("StoreListFragment");
        if (storeListFragment != null) {
            storeListFragment.scrollListToTop();
        }
        if (showingMap) {
            showFragmentByTag("StoreListFragment");
            getPresenter().switchToList();
        } else {
            // expand appbar
            appBarLayout.setExpanded(true, true);

            Fragment existingMapFragment = findFragmentByTag("StoreListOnYandexMapFragment");
            if (existingMapFragment != null) {
                showFragmentByTag("StoreListOnYandexMapFragment");
            } else if (findFragmentByTag("StoreListOnMapFragment") != null) {
                showFragmentByTag("StoreListOnMapFragment");
            } else {
                // A config flag chooses between two map fragment classes, and both are registered
                // under the same tag, so the rest of the class finds either one by that tag.
                if (Application.getInstance().getConfig().isYandexMapsEnabled()) {
                    YandexStoreMapFragment yandexStoreMapFragment = YandexStoreMapFragment.newInstance();
                    yandexStoreMapFragment.showStores(storeList);
                    showFragment(yandexStoreMapFragment, "StoreListOnMapFragment");
                } else {
                    StoreMapFragment storeMapFragment = StoreMapFragment.newInstance();
                    storeMapFragment.showStores(storeList);
                    showFragment(storeMapFragment, "StoreListOnMapFragment");
                }
            }
        }
        showingMap = !showingMap;
        toolbar.setSubtitle(showingMap ? null : getString(R.string.edit));
        // The icon shows the mode a tap will switch to: the list icon while the map is shown, the
        // map icon while the list is shown.
        buttonIcon.setImageDrawable(
                showingMap
                        ? DrawableHelper.getTintedDrawable(R.drawable.ic_list_black, R.color.toolbar_icon_color)
                        : DrawableHelper.getTintedDrawable(R.drawable.ic_map_black, R.color.toolbar_icon_color)
        );
    }

    @Override
    public void updateLocation(PosLocation location) {
        // The presenter can call this after the view is gone or the fragment is detached, when the
        // toolbar or activity cannot be used.
        if (!isFragmentReady() || getActivity() == null) return;
        toolbar.setSubtitle(showingMap ? null : getString(R.string.edit));
        // Title choice: the address description when non-empty, else the formatted coordinates,
        // else the unspecified-address string when there is no location.
        if (location != null) {
            if (!TextUtils.isEmpty(location.addressDescription)) {
                getActivity().setTitle(location.addressDescription);
            } else {
                String title = DateFormatter.formatCoordinates(location.latitude, location.longitude);
                getActivity().setTitle(title);
            }
        } else {
            getActivity().setTitle(R.string.unspecified_address);
        }
    }

    @Override
    public void onLocationCleared(PosLocation location) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Null when there are no arguments or the alias was never put, as with newInstance.
        String qrAlias = arguments != null ? arguments.getString("qr_alias", null) : null;

        if (component == null) {
            // The fragment is passed twice, in the two roles the module's constructor takes. Login
            // state is passed as a method reference, so each call reads the current state rather
            // than a value captured here.
            component = DaggerBrowseComponent.builder().storeListHolderModule(new StoreListHolderModule(
                this,
                qrAlias,
                Application.getInstance().getConfig().getBrandId(),
                this,
                AuthState::isLoggedIn
            )).build();
        }
        // Runs on every onCreate, so the presenter field is filled again even when the component
        // was kept.
        component.inject(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The mode is restored before the toggle icon below is chosen, so the icon matches the
        // restored mode.
        if (savedInstanceState != null) {
            showingMap = savedInstanceState.getBoolean(MAP_VIEW_ARG, false);
        }
        getBaseActivity().setupToolbar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_color));
        toolbar.setSubtitleTextColor(getResources().getColor(R.color.text_color));

        // After recreation the fragment manager restores child fragments itself, so adding
        // unconditionally would stack a second list fragment.
        if (findFragmentByTag("StoreListFragment") == null) {
            addFragment(
                    StoreListFragment.newInstance(),
                "StoreListFragment"
            );
        }
        // Inflated against the root for layout params but not attached; setToolbarAction attaches
        // it to the toolbar area.
        View mapToggleButton = LayoutInflater.from(getContext()).inflate(R.layout.browse_v_map_button, (ViewGroup)view, false);
        ImageView buttonIcon = mapToggleButton.findViewById(R.id.toolbar_buttonImage);
        buttonIcon.setImageDrawable(
                showingMap
                ? DrawableHelper.getTintedDrawable(R.drawable.ic_list_black, R.color.toolbar_icon_color)
                : DrawableHelper.getTintedDrawable(R.drawable.ic_map_black, R.color.toolbar_icon_color)
        );
        // The lambda captures buttonIcon so each toggle can swap that icon's drawable.
        mapToggleButton.setOnClickListener(v -> onMapToggleClicked(buttonIcon, v));

        setToolbarAction(mapToggleButton);

        // Paired with removeListener in onDestroyView, so push callbacks are tied to the view's
        // lifetime.
        PushManager.getInstance().addListener(this);
    }

    /**
     * Clears the toolbar area and puts the single given view at its end and top, so calling again
     * replaces rather than adds. Does nothing if the toolbar has not been bound yet.
     */
    public void setToolbarAction(View viewToAdd) {
        if (toolbar != null) {
            ViewGroup toolbarLayout = toolbar.findViewById(R.id.toolbarArea);
            toolbarLayout.removeAllViews();
            toolbarLayout.setLayoutParams(
                    new Toolbar.LayoutParams(
                            Toolbar.LayoutParams.WRAP_CONTENT,
                            Toolbar.LayoutParams.WRAP_CONTENT,
                            Gravity.END | Gravity.TOP
                    )
            );
            toolbarLayout.addView(viewToAdd);
        }
    }

    @Override
    public LocationSource createLocationSource() {
        // The application's location manager builds the source, with PosLocation::new as the
        // factory for the locations it produces.
        return Application.getInstance().getLocationManager().createLocationSource(getActivity(), PosLocation::new);
    }

    @Override
    public StoreListHolderPresenter getPresenter() {
        return presenter;
    }

    /**
     * Called by a map fragment with its region; loads the stores there without a search query.
     */
    @Override
    public void searchRegion(VisibleRegion region) {
        presenter.loadStoresInRegion(region);
    }

    @Override
    public void onStoreClicked(StoreLessDto store) {
        presenter.onStoreClicked(store);
    }

    @Override
    public void onStoresLoaded(StoreListResponse response) {
        if (!isFragmentReady()) {
            return;
        }
        storeList.clear();
        storeList.addAll(response.stores);

        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        StoreListView listFragment = (StoreListView) findFragmentByTag("StoreListFragment");

        if (mapFragment != null && mapFragment.isFragmentReady()) {
            mapFragment.onStoresLoaded(response);
        }

        if (listFragment != null && listFragment.isFragmentReady()) {
            listFragment.onStoresLoaded(response);
        }
    }

    @Override
    public void appendStores(List<StoreLessDto> stores) {
        if (!isFragmentReady()) return;
        storeList.addAll(stores);
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        if (mapFragment != null && mapFragment.isFragmentReady()) {
            mapFragment.showStores(stores);
        }
        StoreListView listFragment = (StoreListView) findFragmentByTag("StoreListFragment");
        if (listFragment != null && listFragment.isFragmentReady()) {
            listFragment.showStores(stores);
        }
    }

    @Override
    public void onStoreUpdated(StoreLessDto store) {
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        if (mapFragment != null && mapFragment.isFragmentReady()) {
            mapFragment.addStore(store);
        }
        StoreListView listFragment = (StoreListView) findFragmentByTag("StoreListFragment");
        if (listFragment != null && listFragment.isFragmentReady()) {
            listFragment.addStore(store);
        }
    }

    @Override
    public void showError(Throwable error) {
        // The throwable is turned into a readable message by ErrorMessages and shown with the
        // current context.
        MessageHelper.showMessage(getContext(), ErrorMessages.getErrorMessage(error, getContext()).getMessage());
    }

    @Override
    public void onStoresLoadFinished() {
        if (!isFragmentReady()) return;
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        if (mapFragment != null && mapFragment.isFragmentReady()) {
            mapFragment.showNextPageLoading();
        }
        StoreListView listFragment = (StoreListView) findFragmentByTag("StoreListFragment");
        if (listFragment != null && listFragment.isFragmentReady()) {
            listFragment.showNextPageLoading();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.SEARCH_FILTER_REQUEST) {
            StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
            if (showingMap && mapFragment != null) {
                presenter.applyFilterInRegion(data.getStringExtra("extra_search_filter"), mapFragment.getVisibleRegion());
            } else {
                presenter.applyFilter(data.getStringExtra("extra_search_filter"));
            }
        }
        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.CHOOSE_LOCATION_REQUEST) {
            presenter.onLocationChosen(data.getStringExtra("extra_chosen_location"));
        }

        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.EDIT_LOCATION_REQUEST) {
            presenter.onLocationSelected(data.getStringExtra("extra_chosen_location"));
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels a pending debounced search so runSearch cannot fire after the view is destroyed.
        DebounceHelper.cancel(searchDebounceLock);
        PushManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(MAP_VIEW_ARG, showingMap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setFavorite(boolean checked) {
        // Tinted red when checked and light grey otherwise. The icon is shown only when favourites
        // are enabled in the config, whatever the checked state.
        Drawable favoriteDrawable = DrawableHelper.getTintedDrawable(R.drawable.ic_favorite_new, checked ? android.R.color.holo_red_light : R.color.grey_light);
        favoriteIcon.setImageDrawable(favoriteDrawable);
        favoriteIcon.setVisibility(
            Application.getInstance().getConfig().isFavoritesEnabled()
                ? View.VISIBLE
                : View.GONE
        );
    }

    @Override
    public void setFavoriteVisible(boolean visible) {
        // Hides or shows the whole button, separately from the icon visibility set in setFavorite.
        favoriteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openLocationEditor(PosLocation pickupLocation) {
        Navigator.openLocationEditor(getActivity(), pickupLocation, RequestCodes.EDIT_LOCATION_REQUEST);
    }

    @Override
    public int getPageSize() {
        // Page size comes from the list fragment; 20 is used when no StoreListFragment is found
        // under the tag.
        Fragment fragment = findFragmentByTag("StoreListFragment");
        if (fragment instanceof StoreListFragment) {
            return ((StoreListFragment) fragment).getPageSize();
        } else {
            return 20;
        }
    }


    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void setSearchQuery(String query) {
        if (!searchView.getQuery().equals(query)) {
            // Passing false sets the text without submitting it.
            searchView.setQuery(query, false);
        }
    }

    @Override
    public void refreshMap() {
        // A region is passed only while the map is showing and its fragment is found; otherwise
        // the presenter receives null.
        if (!isFragmentReady()) return;
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        presenter.refreshMapStores(
                showingMap && mapFragment != null
                ? mapFragment.getVisibleRegion()
                : null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCodes.LOCATION_PERMISSION_REQUEST) {
            // Only the first result is checked; an empty result array or a denial starts no
            // updates and leaves the presenter untold.
            if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                Application.getInstance().getLocationManager().startLocationUpdates(getActivity(), false, true);
                presenter.onLocationPermissionGranted();
            }
        }
    }

    @Override
    public void setFilterCount(int filterCount) {
        // The badge is hidden with alpha rather than visibility, so it keeps its place in the
        // layout; zero or a negative count hides it.
        if (filterCount > 0) {
            filterCountView.setAlpha(1f);
            filterCountView.setText(String.valueOf(filterCount));
        } else {
            filterCountView.setAlpha(0f);
        }
    }

    @Override
    public void onMapError(Throwable error) {
        if (!isFragmentReady()) return;
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        StoreListView listFragment = (StoreListView) findFragmentByTag("StoreListFragment");
        if (mapFragment != null && mapFragment.isFragmentReady()) {
            mapFragment.showError(error);
        }
        if (listFragment != null && listFragment.isFragmentReady()) {
            listFragment.showError(error);
        }
    }

    @Override
    public void onMapRefresh() {
        if (!isFragmentReady()) return;
        StoreListView mapFragment = (StoreListView) findFragmentByTag("StoreListOnMapFragment");
        StoreListView listFragment = (StoreListView) findFragmentByTag("StoreListFragment");
        if (mapFragment != null && mapFragment.isFragmentReady()) {
            mapFragment.showLoading();
        }
        if (listFragment != null && listFragment.isFragmentReady()) {
            listFragment.showLoading();
        }
    }

    @Override
    public void openStoreDetails(StoreQuery storeQuery) {
        // Details are hidden first, then the full-screen holder is replaced by the store details
        // fragment, sliding in from and out to the bottom.
        hideDetails();
        replaceFragment(
            StoreDetailsFragment.newInstance(storeQuery),
            R.id.fullScreenHolder,
            R.anim.slide_from_bottom,
            R.anim.slide_to_bottom
        );
    }
}
