/*
 * Checks placing a scheduled order from the cart: the phone confirmation that comes first, the
 * order screen that follows, and the step into payment. It also checks the drawn look of the
 * priced order screen by rendering it to a bitmap, which needs real pixels from native graphics.
 */
package com.mirotra.customer.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.dtos.OrderDto;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

// the success animation decodes to an AnimatedImageDrawable with native graphics, as on a device
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckoutTest extends OrderTestBase {

    @Test
    public void placingAScheduledOrderAsksToConfirmThePhoneThenShowsItsNumberPriceAndTimeThenOffersPayment() {
        saveDraft(item("m1", "Classic burger", "8.50", 1, "md1"), item("m3", "Lemonade", "2.50", 2));
        OrderDto draft = Application.getInstance().getOrderManager().findDraft("s1");
        // The pickup time is set three hours ahead (3 × 3,600,000 ms) to make the order a
        // scheduled one. The draft is then saved again so the cart reads the new time.
        draft.orderTime = new Date(System.currentTimeMillis() + 3 * 3600_000L);
        Application.getInstance().getOrderManager().saveDraft(draft);
        open(true, null);
        waitFor(() -> rows(R.id.cartList) == 4);
        activity.findViewById(R.id.proceedButton).performClick();
        // Pay is pressed only once the review list is fully bound.
        waitFor(() -> rows(R.id.orderItemsList) == 13);
        activity.findViewById(R.id.payButton).performClick();

        // the login phone is not confirmed yet: the order is placed once the code is
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && server.data().has("verificationCode"));
        AlertDialog verify = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(verify.getWindow().getDecorView()).setText(server.data().get("verificationCode").getAsString());
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> visible(R.id.order_checkoutPrice));
        JsonArray orders = server.data().getAsJsonArray("orders");
        JsonObject placed = orders.get(orders.size() - 1).getAsJsonObject();
        // The server's last order is the one just placed, with status NEW.
        assertEquals("NEW", placed.get("orderStatus").getAsString());
        // the seed's last order is #1023
        assertEquals("#1024", activity.getTitle().toString());
        assertEquals("$17.00", text(R.id.order_checkoutPrice));
        assertEquals("Show this number at the counter", text(R.id.order_timeCustomText));
        assertEquals("Your order is placed, pay it now or at the store", text(R.id.order_checkoutTitle));
        assertTrue(visible(R.id.approximate));
        // The approximate time is shown as a range, with " - " between its two ends.
        assertTrue(text(R.id.approximate_time).contains(" - "));
        // Placing the order removes the store's draft.
        assertEquals(null, Application.getInstance().getOrderManager().findDraft("s1"));

        activity.findViewById(R.id.payButton).performClick();
        // Pay now opens the payment instrument sheet as a child fragment.
        waitFor(() -> child("PaymentInstrumentBottomSheet") != null);
        assertNotNull(child("PaymentInstrumentBottomSheet").getView().findViewById(R.id.instrument_name));
    }

    @Test
    public void theEmptyStatesButtonStaysUnderThePricedOrder() {
        openOrder();
        View button = activity.findViewById(R.id.order_proceedToHistory);
        View states = (View) button.getParent();
        // The button's parent is drawn into a bitmap, and the pixel at the button's centre is
        // read; the test expects white there.
        Bitmap shot = Bitmap.createBitmap(states.getWidth(), states.getHeight(), Bitmap.Config.ARGB_8888);
        states.draw(new Canvas(shot));
        assertEquals(Color.WHITE, shot.getPixel(button.getLeft() + button.getWidth() / 2, button.getTop() + button.getHeight() / 2));
    }
}
