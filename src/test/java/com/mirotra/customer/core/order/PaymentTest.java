/*
 * Drives the payment of placed order o1002 to a refused charge. Pay on the order screen opens the
 * instrument sheet, and choosing an instrument records an Intent for PaymentActivity. The test
 * builds that activity by hand from the Intent, because Robolectric only records started
 * activities. It then checks the failure state, the payment status the server keeps, and that
 * pressing pay again returns to NavigationActivity with the order id.
 */
package com.mirotra.customer.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.payment.activities.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class PaymentTest extends OrderTestBase {

    @Test
    public void theProcessorRefusesSoTheFailureShowsAndTheOrderStaysUnpaid() {
        open(true, "o1002");
        waitFor(() -> visible(R.id.payButton) && text(R.id.payButton).equals("Pay"));
        activity.findViewById(R.id.payButton).performClick();
        waitFor(() -> child("PaymentInstrumentBottomSheet") != null);
        ((ViewGroup) child("PaymentInstrumentBottomSheet").getView()).getChildAt(1).performClick();

        // Robolectric records the Intent instead of starting the activity, so it is taken from the
        // shadow and checked to target PaymentActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), started.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        waitFor(() -> "$13.50".contentEquals(((android.widget.TextView) payment.findViewById(R.id.previewPaymentPrice)).getText()));
        assertEquals("#1002", ((android.widget.TextView) payment.findViewById(R.id.payment_orderNumber)).getText().toString());
        waitFor(() -> "From: Anna Petrova".contentEquals(((android.widget.TextView) payment.findViewById(R.id.payment_fromLabel)).getText()));

        payment.findViewById(R.id.payButton).performClick();
        waitFor(() -> payment.findViewById(R.id.error_details) != null && payment.findViewById(R.id.error_details).isShown());
        assertEquals("Payment failed", ((android.widget.TextView) payment.findViewById(R.id.payment_statusLabel)).getText().toString());
        // The second order in the server data, the one being paid here, still reads UNPAID after
        // the refusal.
        assertEquals("UNPAID", server.data().getAsJsonArray("orders").get(1).getAsJsonObject().get("paymentStatus").getAsString());

        // After a failure the same button leaves the screen: it starts NavigationActivity with the
        // order id and finishes PaymentActivity.
        payment.findViewById(R.id.payButton).performClick();
        Intent result = shadowOf(payment).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("o1002", result.getStringExtra(NavigationActivity.EXTRA_ORDER_ID));
        assertTrue(payment.isFinishing());

        // back in the launcher the order is shown again, still to pay
        activity = Robolectric.buildActivity(NavigationActivity.class, result).setup().get();
        waitFor(() -> visible(R.id.payButton) && text(R.id.payButton).equals("Pay"));
    }
}
