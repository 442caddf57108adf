/*
 * Tests the cart screen over a saved draft for store s1. Items are grouped under category headers,
 * and an item row shows its modifiers and price. A removal survives reopening the cart, cancelling
 * deletes the draft, and editing an item reopens its modifier options and updates the row. The
 * drafts, items, opening and row helpers come from OrderTestBase.
 */
package com.mirotra.customer.core.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.Navigator;

import org.junit.Test;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class CartTest extends OrderTestBase {

    @Test
    public void cartShowsTheDraftByCategoryAndKeepsItsChanges() {
        // Two items in two categories make four rows: a header and an item row for each.
        saveDraft(item("m1", "Classic burger", "8.50", 1, "md1"), item("m3", "Lemonade", "2.50", 2));
        open(true, null);
        waitFor(() -> rows(R.id.cartList) == 4);
        assertEquals("Burgers", rowText(R.id.cartList, 0, 0));
        assertEquals("Extra cheese", rowText(R.id.cartList, 1, R.id.cart_itemModifiers));
        // $9.50 is the burger's 8.50 plus Extra cheese, so that modifier adds 1.00.
        assertEquals("$9.50", rowText(R.id.cartList, 1, R.id.cart_itemPrice));
        // Two lemonades at 2.50 each make $5.00.
        assertEquals("$5.00", rowText(R.id.cartList, 3, R.id.cart_itemPrice));
        assertTrue(visible(R.id.bottomPanel));

        // removing the lemonade takes its category along; leaving keeps the change for the next run
        activity.<RecyclerView>findViewById(R.id.cartList)
                .findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.cart_itemRemove).performClick();
        waitFor(() -> rows(R.id.cartList) == 2);
        // The screen is left and the in-memory order is reset, so the reopened cart can only come
        // from the saved draft.
        activity.getSupportFragmentManager().popBackStackImmediate();
        Application.getInstance().getOrderManager().resetOrder();
        Navigator.openOrder(activity, null, "s1", null);
        waitFor(() -> rows(R.id.cartList) == 2);

        // Cancelling empties the cart and removes the stored draft for the store.
        activity.findViewById(R.id.cancelButton).performClick();
        waitFor(() -> visible(R.id.empty_ui));
        assertEquals("Start shopping", text(R.id.empty_button));
        assertNull(Application.getInstance().getOrderManager().findDraft("s1"));
    }

    @Test
    public void editingAnItemOpensItsOptionsAndTheCartShowsTheNewOnes() {
        saveDraft(item("m1", "Classic burger", "8.50", 1, "md1"));
        open(true, null);
        waitFor(() -> rows(R.id.cartList) == 2);
        activity.<RecyclerView>findViewById(R.id.cartList)
                .findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cart_itemEdit).performClick();
        waitFor(() -> visible(R.id.modifiers_list));
        LinearLayout options = activity.findViewById(R.id.modifiers_list);
        // Child 1 starts checked because it is the modifier already saved on the item; child 2 is
        // added to it.
        assertTrue(((CheckBox) options.getChildAt(1)).isChecked());
        options.getChildAt(2).performClick();
        activity.findViewById(R.id.modifiers_add).performClick();

        waitFor(() -> rows(R.id.cartList) == 2);
        assertEquals("Extra cheese, Bacon", rowText(R.id.cartList, 1, R.id.cart_itemModifiers));
        // Adding Bacon brings the price from 9.50 to 11.00, so Bacon adds 1.50.
        assertEquals("$11.00", rowText(R.id.cartList, 1, R.id.cart_itemPrice));
    }
}
