/*
 * Tests the add card form. Saving empty flags the name, number and CVV fields. The number and
 * expiry fields reformat input as it is set. An impossible expiry month is refused before any
 * toast appears. A valid card reaches the payment step, which refuses to keep the card and leaves
 * the screen open.
 */
package com.mirotra.customer.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.mirotra.customer.core.profile.activities.AddCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

@RunWith(RobolectricTestRunner.class)
public class AddCardTest {

    @Test
    public void checksTheFieldsThenThePaymentProcessorRefusesToKeepTheCard() {
        AddCardActivity activity = Robolectric.buildActivity(AddCardActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.profile_fullNameOnCard);
        EditText number = activity.findViewById(R.id.profile_cardNumber);
        EditText expiry = activity.findViewById(R.id.profile_expireDate);
        EditText cvv = activity.findViewById(R.id.profile_ccv);

        activity.findViewById(R.id.profile_saveCard).performClick();
        assertNotNull(name.getError());
        assertNotNull(number.getError());
        assertNotNull(cvv.getError());

        number.setText("4111111111111111");
        // Setting the raw digits passes through the field's formatter, which groups them in fours.
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        expiry.setText("1326");
        // The expiry field inserts a slash after the first two digits.
        assertEquals("13/26", expiry.getText().toString());
        name.setText("ANNA PETROVA");
        cvv.setText("123");
        // Clearing the error first means a non-null error after the next save was set by that
        // save.
        expiry.setError(null);
        activity.findViewById(R.id.profile_saveCard).performClick();
        // month 13 does not exist
        assertNotNull(expiry.getError());
        // No toast yet shows that the save stopped at validation and never reached the payment
        // step.
        assertNull(ShadowToast.getTextOfLatestToast());

        expiry.setText("0726");
        expiry.setError(null);
        activity.findViewById(R.id.profile_saveCard).performClick();
        assertNull(expiry.getError());
        assertEquals("The payment processor is not available, the card was not saved", ShadowToast.getTextOfLatestToast());
        // The activity is not finishing because the card was not saved.
        assertFalse(activity.isFinishing());
    }
}
