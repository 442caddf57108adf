/*
 * End-to-end Robolectric tests drive the cart and order screens against the server inherited
 * through OrderTestBase. Each test saves a draft for a store, opens the launcher, waits for lists
 * to fill and clicks through. They cover signing in from the cart, retrying a failed price
 * calculation, the store's free-delivery and gift thresholds, promo prices, an order the store
 * cannot make and a closed store. Row counts such as 13 and 12 are the adapter rows the priced
 * order screen shows, so adding or removing a row in that screen changes them.
 */
package com.mirotra.customer.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.model.OrderModel;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class OrderTest extends OrderTestBase {

    @Test
    public void proceedingSignsInThenShowsThePricedOrderAndRetriesOnError() {
        // One burger with md1, which item turns into extra cheese at 1.00, and two lemonades;
        // opened signed out, the cart shows four rows for these two items.
        saveDraft(item("m1", "Classic burger", "8.50", 1, "md1"), item("m3", "Lemonade", "2.50", 2));
        open(false, null);
        waitFor(() -> rows(R.id.cartList) == 4);
        assertEquals("Sign in to order", text(R.id.proceedButton));
        activity.findViewById(R.id.proceedButton).performClick();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        // The sign-in dialog has a single EditText. Confirming a phone number signs in, and the
        // cart then switches its button to Proceed.
        findEditText(signIn.getWindow().getDecorView()).setText("+79001234567");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(R.id.cartList) == 4 && text(R.id.proceedButton).equals("Proceed"));

        // The next calculate call fails with 500, so the first Proceed only shows the retry
        // button, and the click on retry is what brings the priced order.
        server.failNext("/api/orders/calculate", 500);
        activity.findViewById(R.id.proceedButton).performClick();
        waitFor(() -> visible(R.id.try_again_button));
        activity.findViewById(R.id.try_again_button).performClick();

        // 9.50 + 2 x 2.50 = 14.50, under the 30.00 of free delivery: 2.50 more
        waitFor(() -> rows(R.id.orderItemsList) == 13);
        assertEquals("Classic burger × 1", rowText(R.id.orderItemsList, 0, R.id.line_name));
        // Row 2 is the delivery line, so the total is the 14.50 of items plus its 2.50, 17.00, and
        // the pay button shows the same amount.
        assertEquals("Delivery", rowText(R.id.orderItemsList, 2, R.id.line_name));
        assertEquals("$2.50", rowText(R.id.orderItemsList, 2, R.id.line_price));
        assertEquals("Total: $17.00", text(R.id.totalPrice));
        Button pay = activity.findViewById(R.id.payButton);
        assertTrue(pay.isEnabled());
        assertEquals("Place order · $17.00", pay.getText().toString());
    }

    @Test
    public void anOrderTheStoreCannotMakeGoesBackToTheCart() {
        // A draft with m9 opens OrderFragment on Proceed. The test then expects the cart back,
        // with Proceed disabled and the fragment no longer added.
        saveDraft(item("m9", "Old special", "5.00", 1));
        open(true, null);
        waitFor(() -> rows(R.id.cartList) == 1);
        activity.findViewById(R.id.proceedButton).performClick();
        // Waiting for the fragment first proves the screen did leave the cart, so the next check
        // sees a return to the cart rather than a cart that never moved.
        waitFor(() -> child("OrderFragment") != null);
        waitFor(() -> rows(R.id.cartList) == 1 && !activity.findViewById(R.id.proceedButton).isEnabled());
        assertFalse(child("OrderFragment").isAdded());
    }

    @Test
    public void fromTheStoresAmountsDeliveryIsFreeAndAGiftIsAdded() {
        // 3 x (8.50 + 1.50 bacon) = 30.00: free delivery from 30.00, a gift from 25.00
        saveDraft(item("m1", "Classic burger", "8.50", 3, "md2"));
        open(true, null);
        waitFor(() -> rows(R.id.cartList) == 2);
        activity.findViewById(R.id.proceedButton).performClick();
        waitFor(() -> rows(R.id.orderItemsList) == 12);
        // Row 0 carries the modifier name as its detail and the line total 3 x 10.00. Row 1 is the
        // gift, Cookie at zero. The total stays 30.00, so no delivery is charged.
        assertEquals("Bacon", rowText(R.id.orderItemsList, 0, R.id.line_details));
        assertEquals("$30.00", rowText(R.id.orderItemsList, 0, R.id.line_price));
        assertEquals("Cookie", rowText(R.id.orderItemsList, 1, R.id.line_name));
        assertEquals("$0.00", rowText(R.id.orderItemsList, 1, R.id.line_price));
        assertEquals("Total: $30.00", text(R.id.totalPrice));
    }

    @Test
    public void anItemCostsItsPromoPriceInTheCartAndTheOrder() {
        // m2 is saved at 6.00. The cart's row 1 shows 6.00, and the order total is 8.50, which is
        // 6.00 plus the 2.50 delivery seen in the first test.
        saveDraft(item("m2", "Veggie burger", "6.00", 1));
        open(true, null);
        waitFor(() -> rows(R.id.cartList) > 0);
        assertEquals("$6.00", rowText(R.id.cartList, 1, R.id.cart_itemPrice));
        activity.findViewById(R.id.proceedButton).performClick();
        waitFor(() -> rows(R.id.orderItemsList) > 1);
        assertEquals("Total: $8.50", text(R.id.totalPrice));
    }

    @Test
    public void aClosedStoreRefusesTheOrderAndTheScreenSaysSo() {
        saveDraft(item("m1", "Classic burger", "8.50", 1));
        // saveDraft always writes store s1. The draft is read back, cleared under s1 and saved
        // again with both store ids set to s3, so only s3 holds it.
        OrderModel orders = Application.getInstance().getOrderManager();
        OrderDto draft = orders.findDraft("s1");
        orders.clearDraft("s1");
        draft.storeId = "s3";
        draft.store.id = "s3";
        orders.saveDraft(draft);
        open(true, null, "s3");
        waitFor(() -> rows(R.id.cartList) > 0);
        activity.findViewById(R.id.proceedButton).performClick();
        waitFor(() -> rows(R.id.orderItemsList) > 1);
        // Paying at s3 brings up a dialog titled that the café is closed, while the s3 draft keeps
        // its single item.
        activity.findViewById(R.id.payButton).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Café is closed now", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(1, orders.findDraft("s3").getItemCount());
    }
}
