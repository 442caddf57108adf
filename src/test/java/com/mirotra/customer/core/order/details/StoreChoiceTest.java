/*
 * Tests store choice from the order's Store detail. The detail lists the chain's stores and has a
 * toolbar toggle that adds or removes a map fragment. An address search orders stores by distance,
 * a long tap shows a store's info, and the map searches the area it shows. Choosing a store
 * creates a draft for it, s2 in the data, which the tests detect through the order manager. The
 * map is PlainMapView from mapstub, and its markers are its child views.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;

import org.junit.Test;

import mapstub.PlainMapView;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class StoreChoiceTest extends DetailsTestBase {

    private Fragment map() {
        // The map fragment sits one level deeper, among StoreListSelectionFragment's children, so
        // this throws when that fragment is absent.
        return child("StoreListSelectionFragment").getChildFragmentManager().findFragmentByTag("StoreListOnMapFragment");
    }

    @Test
    public void storesNearAnAddressComeFirstAndTheChosenOneTakesTheDraft() {
        openOrder();
        assertEquals("Papa Burgers Arbat", detail("Store"));
        openDetail("Store");
        waitFor(() -> rows(R.id.content_ui) > 1);
        // The first view in toolbarArea is the map toggle: one click adds the map fragment and a
        // second removes it.
        View mapButton = ((ViewGroup) activity.findViewById(R.id.toolbarArea)).getChildAt(0);
        mapButton.performClick();
        waitFor(() -> map() != null && map().isResumed());
        mapButton.performClick();
        assertNull(map());

        // The next store search fails, so picking the first of the two suggestions shows retry,
        // and the retry's answer is what gets listed.
        server.failNext("/api/stores/search", 500);
        AutoCompleteTextView search = activity.findViewById(R.id.address_search);
        waitFor(() -> search.getAdapter().getCount() == 2);
        // The listener is called directly with position 0 instead of tapping a dropdown item.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        waitFor(() -> visible(R.id.try_again_button));
        click(R.id.try_again_button);
        // nearest to 12 Tverskaya St
        waitFor(() -> rows(R.id.content_ui) > 1);
        assertEquals("Papa Burgers Tverskaya", rowText(R.id.content_ui, 0, R.id.line_name));
        // Once sorted by distance, each row's price slot shows the distance in km.
        assertTrue(rowText(R.id.content_ui, 0, R.id.line_price).endsWith(" km"));

        ((RecyclerView) activity.findViewById(R.id.content_ui)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Choosing a store creates a draft under that store's id, with its items list set.
        waitFor(() -> Application.getInstance().getOrderManager().findDraft("s2") != null);
        assertNotNull(Application.getInstance().getOrderManager().findDraft("s2").orderItems);
        // the chain's menu prices the draft at the new store
        assertEquals("Papa Burgers Tverskaya", detail("Store"));
    }

    @Test
    public void aLongTapShowsTheStoresInfo() {
        openOrder();
        openDetail("Store");
        waitFor(() -> rows(R.id.content_ui) > 1);
        String name = rowText(R.id.content_ui, 1, R.id.line_name);
        ((RecyclerView) activity.findViewById(R.id.content_ui)).findViewHolderForAdapterPosition(1).itemView.performLongClick();
        waitFor(() -> child("StoreInfoFragment") != null && child("StoreInfoFragment").getView() != null
                && name.contentEquals(((TextView) child("StoreInfoFragment").getView().findViewById(R.id.store_name)).getText()));
        // While the store info is shown, the holder toolbar's title is the store name and
        // toolbarArea is empty. Back restores the select-store title and the map toggle.
        Toolbar toolbar = activity.getSupportFragmentManager().findFragmentByTag("OrderHolderFragment").getView().findViewById(R.id.app_toolbar);
        waitFor(() -> name.contentEquals(toolbar.getTitle()));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.toolbarArea)).getChildCount());
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> activity.getString(R.string.select_store).contentEquals(toolbar.getTitle()));
        ((ViewGroup) activity.findViewById(R.id.toolbarArea)).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.store_map) != null);
    }

    @Test
    public void theMapSearchesTheAreaItShowsAndAMarkerChoosesItsStore() {
        openOrder();
        openDetail("Store");
        waitFor(() -> rows(R.id.content_ui) > 1);
        ((ViewGroup) activity.findViewById(R.id.toolbarArea)).getChildAt(0).performClick();
        waitFor(() -> activity.findViewById(R.id.store_map) != null);
        PlainMapView map = activity.findViewById(R.id.store_map);
        // Markers are child views of the map, so more than one child means the stores are drawn.
        waitFor(() -> map.getChildCount() > 1);
        map.moveCamera(55.77201, 37.58722, 0.01);
        // After the camera moves and the region is searched, only one marker remains, and clicking
        // it chooses s2.
        activity.findViewById(R.id.map_searchRegion).performClick();
        waitFor(() -> map.getChildCount() == 1);
        map.getChildAt(0).performClick();
        waitFor(() -> Application.getInstance().getOrderManager().findDraft("s2") != null);
    }
}
