/*
 * Robolectric tests of store browsing against the test server from ServerTestBase, covering
 * paging, errors and empty results, search, filters, location, the map, favourites and store
 * details. Each test opens the store list on a fresh NavigationActivity, waits with waitFor until
 * the list shows an expected count, then acts through real views and checks the bound cards.
 * Screens started for a result, the filter screen and the location editor, are built and answered
 * through answer. Server state is changed with failNext and data() before the action that loads
 * it.
 */
package com.mirotra.customer.core.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.browse.activities.LocationEditorActivity;
import com.mirotra.customer.core.browse.activities.StoreFilterActivity;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mapstub.PlainMapView;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class StoreBrowseTest extends ServerTestBase {

    private NavigationActivity activity;
    private RecyclerView list;

    /**
     * setup runs the activity through to resumed. The tab click replaces the content, so the list
     * is looked up only after waitFor has seen it.
     */
    private void openStores() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_menu).performClick();
        waitFor(() -> activity.findViewById(R.id.content_ui) != null);
        list = activity.findViewById(R.id.content_ui);
    }

    /** The names of the store cards bound so far, in order. */
    private List<String> names() {
        // Only positions with a bound holder and a store_name view count, so the result covers the
        // laid-out cards, not the whole adapter.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.store_name) != null) {
                names.add(((TextView) holder.itemView.findViewById(R.id.store_name)).getText().toString());
            }
        }
        return names;
    }

    private void waitForStores(int count) {
        // Visibility is checked too, so a list still hidden behind an error or loading state does
        // not pass on its count alone.
        waitFor(() -> list.getVisibility() == View.VISIBLE && storeCount() == count);
    }

    private int storeCount() {
        // A last item of view type 1 is left out, so 21 items whose last one has that type count
        // as 20.
        int count = list.getAdapter().getItemCount();
        return count > 0 && list.getAdapter().getItemViewType(count - 1) == 1 ? count - 1 : count;
    }

    /** Answers the activity's last started screen: builds it, lets {@code fill} use it, returns its result. */
    private void answer(Class<? extends Activity> screen, Consumer<Activity> fill) {
        // Robolectric records the start instead of launching the screen, so the screen is built
        // here from the same intent; the assertion fails early if a different screen was started.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        fill.accept(opened);
        // Hands the opened screen's result code and data back to the activity, as if that screen
        // had finished.
        shadowOf(activity).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    @Test
    public void listPagesThroughTheBrandsStoresAndStopsAfterTheLastPage() {
        openStores();
        // Pages hold 20: scrolling to the last card loads the next page, taking the count to 40
        // and then to a final short page that reaches 45.
        waitForStores(20);
        list.scrollToPosition(19);
        waitForStores(40);
        list.scrollToPosition(39);
        waitForStores(45);
        list.scrollToPosition(44);
        // The raw adapter count must settle at 45, so scrolling to the end after a short page adds
        // neither a page nor a trailing item.
        waitFor(() -> list.getAdapter().getItemCount() == 45);
        assertTrue(names().contains("Papa Burgers Medvedkovo"));
    }

    @Test
    public void errorOffersRetryAndAnEmptyResultOffersFilters() {
        // The first store request fails with status 500, so the first page ends in the error
        // state.
        server.failNext("/api/stores", 500);
        openStores();
        waitFor(() -> activity.findViewById(R.id.error_ui).getVisibility() == View.VISIBLE);
        // The server's store list is replaced with an empty array before the retry, so the retry
        // succeeds with no results.
        server.data().add("stores", new JsonArray());
        activity.findViewById(R.id.try_again_button).performClick();
        waitFor(() -> activity.findViewById(R.id.empty_ui).getVisibility() == View.VISIBLE);
        // The empty state's button starts the filter screen for a result.
        activity.findViewById(R.id.empty_button).performClick();
        assertEquals(StoreFilterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void searchReloadsWithTheQueryAndClearingRestoresTheList() {
        openStores();
        waitForStores(20);
        SearchView search = activity.findViewById(R.id.searchView);
        // Submit is false, yet the list reloads, so the search runs on text change; the query
        // matches three stores.
        search.setQuery("park", false);
        waitForStores(3);
        // Clearing the query brings back the first page of 20.
        search.setQuery("", false);
        waitForStores(20);
    }

    @Test
    public void aSearchStillWaitingWhenTheListGoesAwayDoesNotRun() {
        openStores();
        waitForStores(20);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("park", false);
        // The tab is left right after typing; two seconds of idling give a pending search time to
        // fire, and the test passes only if nothing fails and the search view is gone.
        activity.findViewById(R.id.tab_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.searchView) == null);
    }

    @Test
    public void filtersCombineWithTheQueryAndShowTheirCount() {
        openStores();
        waitForStores(20);
        ((SearchView) activity.findViewById(R.id.searchView)).setQuery("park", false);
        waitForStores(3);
        activity.findViewById(R.id.filterButton).performClick();
        // The filter screen is answered with dine-in checked, which leaves one of the three
        // matches, so the query and the filter apply together.
        answer(StoreFilterActivity.class, filters -> {
            ((CheckBox) filters.findViewById(R.id.filter_dineIn)).setChecked(true);
            filters.findViewById(R.id.filter_apply).performClick();
        });
        waitForStores(1);
        assertEquals("[Papa Burgers Gorky Park]", names().toString());
        // The toolbar counter shows the one active filter.
        assertEquals("1", ((TextView) activity.findViewById(R.id.toolbar_filterCount)).getText().toString());
    }

    @Test
    public void editedLocationTitlesTheListAndOrdersItByDistance() {
        openStores();
        waitForStores(20);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        // Before any location is set, the title is the unspecified-address string.
        assertEquals(activity.getString(R.string.unspecified_address), toolbar.getTitle().toString());
        toolbar.performClick();
        // The editor takes the address and coordinates as text; after saving, the toolbar uses the
        // address as its title and the list reorders from that point.
        answer(LocationEditorActivity.class, editor -> {
            ((EditText) editor.findViewById(R.id.location_address)).setText("Home");
            ((EditText) editor.findViewById(R.id.location_latitude)).setText("55.70");
            ((EditText) editor.findViewById(R.id.location_longitude)).setText("37.50");
            editor.findViewById(R.id.location_save).performClick();
        });
        waitFor(() -> "Home".contentEquals(toolbar.getTitle()));
        // The store nearest the entered point must come first.
        waitFor(() -> !names().isEmpty() && names().get(0).equals("Papa Burgers Izmailovo"));
        assertDistancesAscend();
    }

    private void assertDistancesAscend() {
        double previous = 0;
        // Walks from position 0 to the first position without a bound holder, so only laid-out
        // cards are checked; each distance is parsed from text such as "1.4 km" and must not be
        // smaller than the one before, starting from 0.
        for (int i = 0; list.findViewHolderForAdapterPosition(i) != null; i++) {
            String text = ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.store_distance)).getText().toString();
            double distance = Double.parseDouble(text.replace(" km", ""));
            assertTrue(distance >= previous);
            previous = distance;
        }
    }

    @Test
    public void grantedPermissionFollowsTheDevicesLocation() {
        openStores();
        waitForStores(20);
        // The grant is recorded on the shadow application, then delivered to the activity as the
        // result of its location permission request.
        shadowOf(Application.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(RequestCodes.LOCATION_PERMISSION_REQUEST,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.70);
        fix.setLongitude(37.50);
        // The fix carries the current time; once it arrives, the title shows the coordinates to
        // five decimals and the list is ordered from that point.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Toolbar toolbar = activity.findViewById(R.id.app_toolbar);
        waitFor(() -> "55.70000, 37.50000".contentEquals(toolbar.getTitle()));
        waitFor(() -> !names().isEmpty() && names().get(0).equals("Papa Burgers Izmailovo"));
    }

    @Test
    public void mapShowsTheStoresAndSearchesTheRegionItShows() {
        openStores();
        waitForStores(20);
        ViewGroup toolbarArea = activity.findViewById(R.id.toolbarArea);
        // The first child of the toolbar area switches between list and map; the same click at the
        // end of the test switches back.
        toolbarArea.getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.store_map) != null);
        PlainMapView map = activity.findViewById(R.id.store_map);
        // The map shows one child per store, 20 for the first page.
        waitFor(() -> map.getChildCount() == 20);
        // A small span around the point narrows the visible region, and the region search reloads
        // only the stores inside it, leaving one.
        map.moveCamera(55.7558, 37.6513, 0.01);
        activity.findViewById(R.id.map_searchRegion).performClick();
        waitFor(() -> map.getChildCount() == 1);
        assertEquals("Papa Burgers Arbat", ((TextView) map.getChildAt(0)).getText().toString());
        toolbarArea.getChildAt(0).performClick();
        waitFor(() -> list.isShown() && !map.isShown());
    }

    @Test
    public void favouriteButtonShowsTheFavouriteStoresOnly() {
        // commit writes the setting synchronously, and sign-in happens before the activity is
        // built, so the screen starts with favourites enabled for a signed-in user.
        Application.getInstance().getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit().putBoolean("favorites_enabled", true).commit();
        signIn();
        openStores();
        waitForStores(20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favoriteButtonIcon).getVisibility());
        // The favourite toggle leaves only the three stores asserted below, in that order.
        activity.findViewById(R.id.favoriteButton).performClick();
        waitForStores(3);
        assertEquals("[Papa Burgers Park Lane, Papa Burgers Sadovaya, Papa Burgers Prechistenka]", names().toString());
    }

    @Test
    public void storeTapOpensItsDetails() {
        openStores();
        waitForStores(20);
        // Taps the second card, then waits until the details show that store's name before
        // checking its address.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.storeDetails_name) != null
                && "Papa Burgers Tverskaya".contentEquals(((TextView) activity.findViewById(R.id.storeDetails_name)).getText()));
        assertEquals("6 Tverskaya St, Moscow", ((TextView) activity.findViewById(R.id.storeDetails_address)).getText().toString());
    }
}
