/*
 * Drives the order screen for orders already in the server's history. The tests cover repeating a
 * paid order while the store has an open one, a repeat answered after the screen is gone,
 * cancelling an unpaid order and repeating it into the cart, and a push-driven refresh.
 * shownOrderId reads the order_id argument of the holder fragment tagged OrderHolderFragment, so a
 * test can tell which order is on screen after navigation.
 */
package com.mirotra.customer.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.push.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import push.PushProvider;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class HistoryOrderTest extends OrderTestBase {

    private String shownOrderId() {
        return activity.getSupportFragmentManager().findFragmentByTag("OrderHolderFragment").requireArguments().getString("order_id");
    }

    @Test
    public void aPaidOrderRepeatedWhileTheStoreHasAnOpenOneLeadsToThatOne() {
        // o1002 is the store's open, unpaid order, and its cancel button shows it is loaded before
        // the test switches orders.
        open(true, "o1002");
        waitFor(() -> visible(R.id.cancelButton));
        Navigator.openOrder(activity, "o1001", "s1", null);
        waitFor(() -> "o1001".equals(shownOrderId()) && visible(R.id.repeat_order_button));
        // The paid order shows the paid badge, offers rating instead of payment and cannot be
        // cancelled.
        assertNotNull(activity.findViewById(R.id.order_paidBadge));
        assertEquals("Rate the order", text(R.id.payButton));
        assertFalse(visible(R.id.cancelButton));

        // Because the store already has an open order, repeat leads to that order instead of
        // building a new cart.
        activity.findViewById(R.id.repeat_order_button).performClick();
        waitFor(() -> "o1002".equals(shownOrderId()) && visible(R.id.cancelButton));
    }

    @Test
    public void aRepeatLeftBeforeTheStoreRefusesIt() {
        open(true, "o1001");
        waitFor(() -> visible(R.id.repeat_order_button));
        Fragment order = child("OrderFragment");
        // While the server's data is locked, the repeat request stays unanswered until the
        // fragment is detached; the final wait then checks that the home news loads after the late
        // reply.
        failOnCrash(() -> {
            // the server answers once the order screen has been left
            synchronized (server.data()) {
                activity.findViewById(R.id.repeat_order_button).performClick();
                activity.findViewById(R.id.tab_home).performClick();
                waitFor(() -> !order.isAdded());
            }
            waitFor(() -> visible(R.id.home_news) && ((RecyclerView) activity.findViewById(R.id.home_news)).findViewHolderForAdapterPosition(0) != null);
        });
    }

    @Test
    public void aNewUnpaidOrderIsCancelledOnConfirmationThenRepeatedIntoTheCart() {
        open(true, "o1002");
        waitFor(() -> visible(R.id.cancelButton));
        activity.findViewById(R.id.cancelButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> visible(R.id.repeat_order_button) && !visible(R.id.cancelButton));
        // Index 1 of the server's orders is the order cancelled here, and its status is now VOID.
        assertEquals("VOID", server.data().getAsJsonArray("orders").get(1).getAsJsonObject().get("orderStatus").getAsString());

        activity.findViewById(R.id.repeat_order_button).performClick();
        // Repeat fills the store's draft with the order's two items, giving four cart rows with
        // their headers.
        waitFor(() -> rows(R.id.cartList) == 4);
        assertEquals("Veggie burger × 1", rowText(R.id.cartList, 1, R.id.cart_itemName));
        assertEquals(2, Application.getInstance().getOrderManager().findDraft("s1").getItemCount());
    }

    @Test
    public void aPushOfTheOrdersChangeShowsItsNewState() {
        open(true, "o1002");
        waitFor(() -> visible(R.id.cancelButton));
        JsonObject order = server.data().getAsJsonArray("orders").get(1).getAsJsonObject();
        // The server's copy of the order is changed first, so the reload that the push triggers
        // reads a closed, paid order.
        order.addProperty("orderStatus", "CLOSED");
        order.addProperty("paymentStatus", "PAID");
        PushProvider.send(java.util.Map.of("type", PushManager.ORDER_STATUS_CHANGED, "orderId", "o1002", "status", "CLOSED"));
        waitFor(() -> visible(R.id.repeat_order_button) && !visible(R.id.cancelButton));
    }
}
