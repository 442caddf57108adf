/*
 * Opens the first placed order in the server data after adding notes and a promo code to it. The
 * test checks that the Notes and Promo codes editors show these values read-only: a disabled
 * field, no done or confirm button, no edit view, and a row click that opens no dialog.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PlacedOrderDetailsTest extends DetailsTestBase {

    @Test
    public void aPlacedOrdersNotesAndCodesAreReadOnly() {
        // The server JSON is changed before open, so the order loads with these fields.
        JsonObject placed = server.data().getAsJsonArray("orders").get(0).getAsJsonObject();
        placed.addProperty("notes", "Ring twice");
        JsonArray codes = new JsonArray();
        codes.add("SAVE10");
        placed.add("promoCodes", codes);
        open(true, "o1001");
        waitFor(() -> rows(R.id.orderItemsList) > 1);
        assertEquals("Ring twice", detail("Notes"));
        openDetail("Notes");
        assertEquals("Ring twice", text(R.id.user_notes));
        assertFalse(activity.findViewById(R.id.user_notes).isEnabled());
        assertFalse(visible(R.id.note_edit_done));

        activity.onBackPressed();
        assertEquals("SAVE10", detail("Promo codes"));
        openDetail("Promo codes");
        waitFor(() -> rows(R.id.promo_codes_recycler_view) == 1);
        assertFalse(visible(R.id.promo_codes_confirm_button));
        assertNull(activity.findViewById(R.id.edit));
        // Reading row 0 waits until it is laid out, so the click below finds a holder.
        rowText(R.id.promo_codes_recycler_view, 0, 0);
        ((RecyclerView) activity.findViewById(R.id.promo_codes_recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
