/*
 * Drives the order history tab in a Robolectric activity against the test server. Each test signs
 * in through the home screen's login dialog and switches to the history tab, then checks one of
 * three things: phone confirmation followed by a push-triggered reload, going back from an order,
 * or paging. openConfirmedHistory edits the server's profile before calling the shared sign-in
 * helper, so the profile the app fetches during sign-in already carries the confirmed phone.
 * Server data is changed in place through server.data(), so an edit made before an action is what
 * the app reads on its next request.
 */
package com.mirotra.customer.core.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.base.activities.NavigationActivity;
import com.mirotra.customer.core.common.push.PushManager;
import com.mirotra.customer.core.testing.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import push.PushProvider;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class HistoryTest extends ServerTestBase {

    /** Signs in from the home screen's login row and opens the history tab. */
    private NavigationActivity openHistorySignedIn() {
        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        // The login row is added only after the home content has loaded, so clicking it before
        // this wait would hit null.
        waitFor(() -> activity.findViewById(R.id.homescreen_login) != null);
        activity.findViewById(R.id.homescreen_login).performClick();
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(signIn.getWindow().getDecorView()).setText("+79001234567");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The personal header shows only once sign-in has finished, so the history tab is tapped
        // only when a session exists.
        waitFor(() -> activity.findViewById(R.id.text_pers_title) != null);
        activity.findViewById(R.id.tab_history).performClick();
        // The tab settles in one of two states: a bound order row when the phone is confirmed, or
        // the shown button panel when it is not. Because && binds tighter than ||, the panel
        // counts only when it is both present and shown, and either state ends the wait so both
        // kinds of test can share the helper.
        waitFor(() -> activity.findViewById(R.id.history_order_number) != null
                || activity.findViewById(R.id.additional_ui_with_button) != null
                && activity.findViewById(R.id.additional_ui_with_button).isShown());
        return activity;
    }

    /** The same with the login phone confirmed, so that the orders show. */
    private NavigationActivity openConfirmedHistory() {
        // The server's profile marks its first contact as confirmed before sign-in, so the history
        // tab skips the confirmation panel and lists orders straight away.
        profile().getAsJsonArray("contacts").get(0).getAsJsonObject()
                .addProperty("isConfirmed", true);
        return openHistorySignedIn();
    }

    /** The order number of the row, or null while the row is a loading one. */
    private static String number(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so callers
        // wait for the holder before calling this.
        TextView number = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.history_order_number);
        return number == null ? null : number.getText().toString();
    }

    private static void confirmCode(String code) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void unverifiedPhoneIsConfirmedThenOrdersShowAndAPushReloadsThem() {
        NavigationActivity activity = openHistorySignedIn();
        assertTrue(activity.findViewById(R.id.additional_ui_with_button).isShown());
        activity.findViewById(R.id.additional_button).performClick();
        // Pressing the panel's button makes the server record a code under verificationCode, and
        // the code is typed only once that key exists.
        waitFor(() -> server.data().has("verificationCode"));
        // "0" is sent as a wrong code: the dialog must show a field error and stay open instead of
        // dismissing.
        confirmCode("0");
        waitFor(() -> findEditText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).getError() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirmCode(server.data().get("verificationCode").getAsString());

        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.isShown() && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Order #1023", number(list, 0));

        // The first seeded order is deep-copied and given number 1024 and a later creation time,
        // so after a reload it sorts to the top while the original stays unchanged.
        JsonObject order = server.data().getAsJsonArray("orders").get(0).getAsJsonObject().deepCopy();
        order.addProperty("number", 1024);
        order.addProperty("created", "2026-12-01T12:00:00");
        server.data().getAsJsonArray("orders").add(order);
        // The singleton is created here so it is in place before the push is delivered.
        PushManager.getInstance();
        // The push names an existing order and status; the test only relies on the status-change
        // type making the open list reload, which brings in the new order.
        PushProvider.send(Map.of("type", PushManager.ORDER_STATUS_CHANGED, "orderId", "o1", "status", "CLOSED"));
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && "Order #1024".equals(number(list, 0)));
    }

    @Test
    public void backFromAnOrderReturnsToTheList() {
        NavigationActivity activity = openConfirmedHistory();
        RecyclerView list = activity.findViewById(R.id.list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> activity.findViewById(R.id.order_paidBadge) != null);
        activity.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> activity.findViewById(R.id.list) != null && activity.findViewById(R.id.list).isShown());
        assertEquals(null, activity.findViewById(R.id.order_paidBadge));
    }

    @Test
    public void pagesOfTenStopAfterTheLastShortPage() {
        NavigationActivity activity = openConfirmedHistory();
        RecyclerView list = activity.findViewById(R.id.list);
        // Each round scrolls to the last row to pull the next page of ten. The wait ends when the
        // count grows or reaches 23, which also covers the final round where nothing more loads.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            int shown = list.getAdapter().getItemCount();
            waitFor(() -> list.getAdapter().getItemCount() > shown || list.getAdapter().getItemCount() == 23);
        }
        // 10 + 10 + 3 orders of this customer, and no loading row after the last page
        assertEquals(23, list.getAdapter().getItemCount());
        list.scrollToPosition(22);
        // Position 22 is the last row, the oldest order; the empty state stays gone because the
        // list has rows.
        waitFor(() -> list.findViewHolderForAdapterPosition(22) != null);
        assertEquals("Order #1001", number(list, 22));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_ui).getVisibility());
    }
}
