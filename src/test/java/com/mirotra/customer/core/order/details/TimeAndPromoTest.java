/*
 * Robolectric tests drive the order details screen through its time sheet and its promo code
 * editor, using the helpers of DetailsTestBase. The time tests open the EditOrderTimeBottomSheet
 * child fragment and reach its views through sheet. They confirm with the done button, wait for
 * the fragment to go and read the summary row back. The promo test adds a known code and an
 * unknown one, lets the confirm step reject the unknown code, and removes it through its row menu.
 * It then checks the saved code and the discounted total.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.order.fragments.OrderHolderFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class TimeAndPromoTest extends DetailsTestBase {

    /**
     * Waits until the fragment is attached and its dialog exists, because the views live in the
     * dialog's window rather than the activity. The fragment is looked up on every call, so a
     * sheet opened again later is found as well.
     */
    private View sheet(int id) {
        waitFor(() -> child("EditOrderTimeBottomSheet") != null && ((DialogFragment) child("EditOrderTimeBottomSheet")).getDialog() != null);
        return ((DialogFragment) child("EditOrderTimeBottomSheet")).getDialog().findViewById(id);
    }

    @Test
    public void aDayPickedSetsTheTimeAndAsapClearsIt() {
        openOrder();
        openDetail("Order time");
        // Built from the current date plus one day, so the picked day is in the future whenever
        // the test runs.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        sheet(R.id.order_date).performClick();
        // Tapping the date row shows a DatePickerDialog, taken here as the latest dialog
        // Robolectric recorded.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Picking a day switches ASAP off, and the date row shows the day in DateFormatter's
        // format.
        assertFalse(((Checkable) sheet(R.id.order_asapSwitch)).isChecked());
        assertEquals(DateFormatter.formatDate(tomorrow.getTime()), ((TextView) sheet(R.id.order_date)).getText().toString());
        sheet(R.id.order_timeDone).performClick();
        waitFor(() -> child("EditOrderTimeBottomSheet") == null);
        // Only a prefix as long as the formatted date is compared, so whatever the summary shows
        // after the date does not affect the check.
        assertEquals(DateFormatter.formatDate(tomorrow.getTime()), detail("Order time").substring(0, DateFormatter.formatDate(tomorrow.getTime()).length()));

        openDetail("Order time");
        // Tapping the ASAP row turns it back on, and after done the summary reads the ASAP text
        // instead of a date.
        sheet(R.id.order_asapRow).performClick();
        sheet(R.id.order_timeDone).performClick();
        waitFor(() -> child("EditOrderTimeBottomSheet") == null);
        assertEquals("As soon as possible", detail("Order time"));
    }

    @Test
    public void withoutAsapAPastTimeIsRefused() {
        openOrder();
        ((OrderHolderFragment) activity.getSupportFragmentManager().findFragmentByTag("OrderHolderFragment"))
                .showEditOrderTime(null, null, true);
        // Opened this way the ASAP row is hidden. Done must then check the chosen time itself: it
        // shows the toast and the sheet stays open.
        assertFalse(sheet(R.id.order_asapRow).isShown());
        sheet(R.id.order_timeDone).performClick();
        assertEquals("Choose a time in the future", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet(R.id.order_timeDone).isShown());
    }

    @Test
    public void promoCodesAreAddedRefusedWhenUnknownRemovedAndSaved() {
        openOrder();
        openDetail("Promo codes");
        // The edit button reveals the input; the test waits for it before typing.
        activity.findViewById(R.id.edit).performClick();
        waitFor(() -> visible(R.id.promo_code_input));
        type(R.id.promo_code_input, "SAVE10");
        click(R.id.promo_code_add);
        waitFor(() -> rows(R.id.promo_codes_recycler_view) == 1);
        activity.findViewById(R.id.edit).performClick();
        waitFor(() -> visible(R.id.promo_code_input));
        type(R.id.promo_code_input, "WRONG");
        click(R.id.promo_code_add);
        // The unknown code is still listed as a row, because codes are only checked when
        // confirming.
        waitFor(() -> rows(R.id.promo_codes_recycler_view) == 2);
        click(R.id.promo_codes_confirm_button);
        // Confirming with an unknown code shows an alert that names the code, and nothing is
        // saved.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Unknown promo code WRONG", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        rowText(R.id.promo_codes_recycler_view, 1, 0);
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.promo_codes_recycler_view);
        // Clicking the second row, the unknown code, opens a list dialog whose first item removes
        // it, leaving one row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(0);
        waitFor(() -> rows(R.id.promo_codes_recycler_view) == 1);
        // With only the known code left, confirming saves it, and the detail row shows it.
        click(R.id.promo_codes_confirm_button);
        assertEquals("SAVE10", detail("Promo codes"));
        // 8.50 and 2.50 of delivery, 10% off
        assertEquals("Total: $9.90", text(R.id.totalPrice));
    }
}
