package com.mirotra.customer.core.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A store's menu and info, reached from the store list. */
public class StoreMenuTest extends ServerTestBase {

    private NavigationActivity activity;

    /** Launcher, Menu tab, tap on store s1. */
    private void openStore() {
        activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        activity.findViewById(R.id.tab_menu).performClick();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.content_ui);
            RecyclerView.ViewHolder first = list == null ? null : list.findViewHolderForAdapterPosition(0);
            return first != null && first.itemView.findViewById(R.id.store_name) != null;
        });
        RecyclerView list = activity.findViewById(R.id.content_ui);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.storeDetails_name) != null
                && "Papa Burgers Arbat".contentEquals(((TextView) activity.findViewById(R.id.storeDetails_name)).getText()));
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void storeInfoShowsTheStoreAndDialsItsPhone() {
        openStore();
        activity.findViewById(R.id.storeDetails_info).performClick();
        waitFor(() -> activity.findViewById(R.id.store_infoPhone) != null && activity.findViewById(R.id.store_infoPhone).isShown());
        View info = activity.findViewById(R.id.store_aboutUsLayout).getRootView();
        assertEquals("P", text(info, R.id.store_placeholder));
        assertEquals("store1@papaburgers.example", text(info, R.id.store_infoEmail));
        assertEquals("Burgers grilled on charcoal since 2010.", text(info, R.id.store_infoDescriptionFulltext));
        assertEquals(4f, ((android.widget.RatingBar) info.findViewById(R.id.store_ratingBar)).getRating(), 0.01);
        info.findViewById(R.id.store_infoPhoneClickable).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+7 495 000-00-01", dial.getData().getSchemeSpecificPart());
        info.findViewById(R.id.store_infoAddressClickable).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().toString().startsWith("geo:55.7558,37.6513"));
    }
}
