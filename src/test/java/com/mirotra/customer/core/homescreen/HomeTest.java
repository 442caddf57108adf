/*
 * Exercises the home screen against the test server. The first test checks the news carousel,
 * signs in from the first row of the top list, checks the personal promo rows that replace that
 * row and opens one promo. The second test opens a home category item, picks a store and checks
 * that the item sheet shows the chosen item. Both build the activity fresh and poll for views,
 * because the content arrives asynchronously.
 */
package com.mirotra.customer.core.homescreen;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class HomeTest extends ServerTestBase {

    /**
     * The holder must already be bound; an unbound position returns null and this line throws.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void signInTurnsTheLoginRowIntoPromoProgressAndRowsOpenTheirScreens() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.content_ui).isShown());
        RecyclerView news = activity.findViewById(R.id.home_news);
        waitFor(() -> news.findViewHolderForAdapterPosition(0) != null);
        // The newest news item comes first in the carousel.
        assertEquals("News 25: Year end thank you", text(news, 0, R.id.homescreen_news_title));

        RecyclerView top = activity.findViewById(R.id.home_top);
        // Before sign-in, the first row of the top list is the login row, and clicking it opens
        // the phone dialog.
        top.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(signIn.getWindow().getDecorView()).setText("+79001234567");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Sign-in rebuilds the top list, so the view is looked up again instead of reusing the
        // earlier reference.
        waitFor(() -> activity.findViewById(R.id.home_top) != null
                && ((RecyclerView) activity.findViewById(R.id.home_top)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView promos = activity.findViewById(R.id.home_top);
        // three of five bought over the categories; the coffee card's five of five gives the gift
        assertEquals("Left to buy: 2", text(promos, 0, R.id.text_pers_promo));
        assertEquals("3 of 5 bought", text(promos, 0, R.id.text_pers_promo2));
        assertEquals("Your gift is ready", text(promos, 1, R.id.text_pers_promo));
        // The colored picture is shown on the promo whose gift is ready.
        assertEquals(View.VISIBLE, promos.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.image_promo_pic_color).getVisibility());

        promos.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.promo_title) != null
                && activity.findViewById(R.id.promo_title).isShown());
        assertEquals("Coffee card", ((TextView) activity.findViewById(R.id.promo_title)).getText().toString());
    }

    @Test
    public void aCategoryItemOpensInTheMenuOfTheStoreTheCustomerPicks() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.home_categories) != null
                && ((RecyclerView) activity.findViewById(R.id.home_categories)).findViewHolderForAdapterPosition(0) != null);
        ((RecyclerView) activity.findViewById(R.id.home_categories)).findViewHolderForAdapterPosition(0).itemView.performClick();

        // The menu belongs to a store, so a store has to be picked before the item can open.
        openFirstStore(activity);
        // The sheet fragment gets its view only after it is added, so the wait checks both the
        // fragment and its view.
        waitFor(() -> findItemSheet(activity.getSupportFragmentManager()) != null
                && findItemSheet(activity.getSupportFragmentManager()).getView() != null);
        assertEquals("Classic burger", ((TextView) findItemSheet(activity.getSupportFragmentManager()).getView()
                .findViewById(R.id.itemName)).getText().toString());
    }
}
