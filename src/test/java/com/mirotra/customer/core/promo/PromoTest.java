/*
 * Drives the promo tab of the navigation activity against the server that ServerTestBase starts
 * for each test. Both tests take the same path: openPromos launches the activity and switches
 * tabs, waitFor runs the looper until the grid or details screen has loaded, and the private
 * helpers read what the screen shows. chooseStore works on whichever AlertDialog was shown last.
 * The first test filters the grid by store and then opens a promo from it. The second opens the
 * first promo and checks its award, dates, day-by-day hours and the tenant link.
 */
package com.mirotra.customer.core.promo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PromoTest extends ServerTestBase {

    /**
     * Waits until the grid view exists, not until it has rows, so each test waits for its own rows
     * after this.
     */
    private NavigationActivity openPromos() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_promo).performClick();
        waitFor(() -> activity.findViewById(R.id.promosList) != null);
        return activity;
    }

    private static void chooseStore(int index) {
        // The dialog is opened by a click whose effect reaches the screen only through the looper,
        // so the test waits until the latest dialog is an AlertDialog that is showing before it
        // clicks a row; index is the list position, passed as both position and id.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void gridFiltersByStoreAndOpensThePromo() {
        NavigationActivity activity = openPromos();
        RecyclerView grid = activity.findViewById(R.id.promosList);
        // The unfiltered grid holds 13 promos; with the filter of store 2 it holds 7, which is
        // every other one of the 13 (positions 0, 2 … 12).
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
        activity.findViewById(R.id.promos_filter).performClick();
        chooseStore(3); // Airport: no promos
        waitFor(() -> activity.findViewById(R.id.empty_ui).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.promo_empty_filtered), text(activity.findViewById(R.id.empty_ui), R.id.empty_label));
        // The empty screen's button brings up the store choice again, which is why chooseStore
        // follows it directly.
        activity.findViewById(R.id.empty_button).performClick();
        chooseStore(2); // Riverside: every other promo
        // The view holder at position 1 must also be laid out, because the assertion below reads
        // its name.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 7
                && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Free fries", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.promo_name));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.promo_title) != null
                && activity.findViewById(R.id.content_ui).getVisibility() == View.VISIBLE);
        assertEquals("Burger Monday", text(activity.getWindow().getDecorView(), R.id.promo_title));
    }

    @Test
    public void promoShowsAwardDatesAndHoursByDay() {
        NavigationActivity activity = openPromos();
        RecyclerView grid = activity.findViewById(R.id.promosList);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.promo_title) != null
                && activity.findViewById(R.id.content_ui).getVisibility() == View.VISIBLE);
        assertEquals("100 points on the order", text(activity.getWindow().getDecorView(), R.id.promo_awardTypeDescription));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.promo_validDates).getVisibility());
        // Monday, Wednesday and Sunday have hours; Monday's two periods come earliest first
        ViewGroup table = activity.findViewById(R.id.promo_timeTable);
        assertEquals(3, table.getChildCount());
        // Stays null if no row is labelled MON, and the assertions below then fail with
        // NullPointerException rather than a clear message.
        ViewGroup monday = null;
        for (int i = 0; i < table.getChildCount(); i++) {
            if (text(table.getChildAt(i), R.id.workGraphicItemDay).equals("MON")) {
                monday = table.getChildAt(i).findViewById(R.id.workGraphicItemTimetable);
            }
        }
        assertEquals("09:00\u201311:00", ((TextView) monday.getChildAt(0)).getText().toString());
        assertEquals("12:00\u201315:00", ((TextView) monday.getChildAt(1)).getText().toString());
        // The tenant row starts an activity with a link; the shadow returns the latest started
        // intent, so this check must directly follow the click.
        activity.findViewById(R.id.promo_tenantRow).performClick();
        assertEquals("https://diner.example/help", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
