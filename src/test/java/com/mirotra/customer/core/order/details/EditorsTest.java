/*
 * Each test opens the priced one-burger order, edits one detail (party size, points, notes, change
 * or loyalty card) and checks the value the order shows afterwards. Editors close either through
 * their done button or through back, and both paths are expected to keep the edit.
 */
package com.mirotra.customer.core.order.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditorsTest extends DetailsTestBase {

    @Test
    public void partySizeKeepsTheDigits() {
        openOrder();
        openDetail("Party size");
        assertEquals("1", text(R.id.order_partySize));
        // Only the digits are kept, so "2 people" is saved as 2.
        type(R.id.order_partySize, "2 people");
        click(R.id.order_done);
        waitFor(() -> visible(R.id.orderItemsList));
        assertEquals("2", detail("Party size"));
    }

    @Test
    public void pointsAreClampedToTheOrderAndKept() {
        openOrder();
        openDetail("Use points");
        // the chain's balance is 340; the order of 8.50 + 2.50 delivery allows 11
        waitFor(() -> visible(R.id.order_pointsToUse));
        assertEquals("You use 11 points of your 340", text(R.id.hint_sublabel));
        // Typing 5 and going back keeps 5, and the total drops from the 11.00 order to 6.00, so
        // one point is worth 1.00.
        type(R.id.order_pointsToUse, "5");
        activity.onBackPressed();
        assertEquals("5", detail("Use points"));
        assertEquals("Total: $6.00", text(R.id.totalPrice));
    }

    @Test
    public void notesAreSaved() {
        openOrder();
        openDetail("Notes");
        type(R.id.user_notes, "No onions");
        click(R.id.note_edit_done);
        assertEquals("No onions", detail("Notes"));
    }

    @Test
    public void changeFromIsSavedAndEmptyClearsIt() {
        openOrder();
        openDetail("Change from");
        type(R.id.order_changeFrom, "50.5");
        click(R.id.order_done);
        assertEquals("50.5", detail("Change from"));
        openDetail("Change from");
        assertEquals("50.5", text(R.id.order_changeFrom));
        // Emptying the field and confirming clears the saved value instead of keeping 50.5.
        type(R.id.order_changeFrom, "");
        click(R.id.order_done);
        assertEquals("", detail("Change from"));
    }

    @Test
    public void aLoyaltyCardNeedsItsNumberAndChoiceAndGoesIntoTheNotes() {
        openOrder();
        openDetail("Loyalty card");
        // Done stays disabled until both a card number and a choice are given. The result is then
        // written into Notes, ending with a newline, rather than into its own row.
        click(R.id.have_card);
        assertFalse(activity.findViewById(R.id.edit_done).isEnabled());
        type(R.id.card_number, "1234");
        assertFalse(activity.findViewById(R.id.edit_done).isEnabled());
        click(R.id.spend_points);
        assertTrue(activity.findViewById(R.id.edit_done).isEnabled());
        click(R.id.edit_done);
        assertEquals("Loyalty card: 1234 Spend points\n", detail("Notes"));
    }
}
