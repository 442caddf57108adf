/*
 * Tests table choice on the order screen's floor plan. Each test seeds the server's reservations
 * or floorPlans JSON before opening the order, then picks a room, a table or a scanned code. Store
 * s1 has two plans in the data, and removing the second makes the editor show the single plan
 * directly instead of a room list. Tables are found by their view tag, which is the table id.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class FloorPlanTest extends DetailsTestBase {

    private View table(String tableId) {
        // Returns the table view tagged with the id inside order_floorplanParent, or null until
        // the plan is drawn.
        return ((ViewGroup) activity.findViewById(R.id.order_floorplanParent)).findViewWithTag(tableId);
    }

    @Test
    public void severalRoomsAreListedAndATableIsChosenInOne() {
        // A reservation of table h2 in the hall plan, dated today.
        JsonObject taken = new JsonObject();
        taken.addProperty("storeId", "s1");
        taken.addProperty("planId", "hall");
        taken.addProperty("tableId", "h2");
        taken.addProperty("date", LocalDate.now().toString());
        server.data().getAsJsonArray("reservations").add(taken);
        openOrder();
        openDetail("Table");
        waitFor(() -> rows(R.id.order_floorplanList) == 2);
        // With h2 taken, room 0 reports two free tables, and h2 is shown disabled on the plan.
        assertEquals("2 tables free", rowText(R.id.order_floorplanList, 0, R.id.line_details));
        ((RecyclerView) activity.findViewById(R.id.order_floorplanList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> visible(R.id.order_floorplanParent));
        assertFalse(table("h2").isEnabled());
        table("h1").performClick();
        assertEquals("h1", detail("Table"));
    }

    @Test
    public void aSinglePlanIsShownAndAScannedCodeChoosesItsTable() {
        // Removes the second of s1's plans so that only one remains.
        server.data().getAsJsonObject("floorPlans").getAsJsonArray("s1").remove(1);
        openOrder();
        openDetail("Table");
        waitFor(() -> visible(R.id.order_floorplanParent) && table("h1") != null);
        // The camera is granted before the scan click, so the scanner dialog opens directly. Its
        // EditText takes the scanned text, and confirming it selects table h3.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.scan_qr_button);
        AlertDialog scanner = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(scanner.getWindow().getDecorView()).setText("https://papa.example/table/3");
        scanner.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("h3", detail("Table"));
    }

    @Test
    public void aDeniedCameraIsExplained() {
        openOrder();
        openDetail("Table");
        waitFor(() -> rows(R.id.order_floorplanList) == 2);
        click(R.id.scan_qr_button);
        // Without a grant, the click requests the camera. The test answers that request as denied,
        // and the screen shows a toast and stays on the room list.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is not granted", ShadowToast.getTextOfLatestToast());
        assertTrue(visible(R.id.order_floorplanList));
    }
}
