/*
 * Helpers for tests that open one detail row of the order screen, edit it and read back what the
 * order then shows. row scans orderItemsList by line_name text, so a label passed in must match
 * the displayed text exactly. openDetail and detail bracket an edit, one opening the editor and
 * the other waiting for the order list to return.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.fail;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.order.OrderTestBase;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** The order screen of a one-burger draft of store s1, with its detail rows. */
public abstract class DetailsTestBase extends OrderTestBase {

    private RecyclerView.ViewHolder row(String label) {
        RecyclerView list = activity.findViewById(R.id.orderItemsList);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling first lets rows below the visible part of the list get a holder. The loop
            // index is copied to an effectively final local so the lambda can use it.
            list.scrollToPosition(i);
            int position = i;
            waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (label.equals(((TextView) holder.itemView.findViewById(R.id.line_name)).getText().toString())) {
                return holder;
            }
        }
        // fail throws, so the null return is never reached.
        fail("no row " + label);
        return null;
    }

    protected void openDetail(String label) {
        row(label).itemView.performClick();
        // A detail either replaces the list with its editor or opens EditOrderTimeBottomSheet over
        // it, and the wait accepts either outcome.
        waitFor(() -> !visible(R.id.orderItemsList) || child("EditOrderTimeBottomSheet") != null);
    }

    /** The detail's value as the server priced the order with it, once the order shows again. */
    protected String detail(String label) {
        // Waits for the order list to come back, since rows returns -1 while an editor hides it.
        waitFor(() -> rows(R.id.orderItemsList) > 1);
        return ((TextView) row(label).itemView.findViewById(R.id.line_details)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
    }
}
