/*
 * Shows the card form and stores a submitted card through CardVault. On success the screen returns
 * RESULT_OK and closes. On failure it shows the error's message and stays open so the customer can
 * try again.
 */
package com.mirotra.customer.core.profile.activities;

import android.os.Bundle;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.helpers.AnalyticsTracker;
import com.mirotra.customer.core.payment.models.CardDetails;
import com.mirotra.customer.core.profile.fragments.AddCardFragment;

import paymentprocessor.CardVault;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Hosts the card form and hands the card to the payment processor to keep. */
public class AddCardActivity extends BaseActivity implements AddCardFragment.OnCardSubmittedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        setupToolbar(findViewById(R.id.app_toolbar));
        if (savedInstanceState == null) {
            showFragment(AddCardFragment.newInstance(true, true, false, false, false, false), "AddCardFragment", false);
        }
    }

    @Override
    public void onCardSubmitted(CardDetails details) {
        // Only the number, expiry and CVV reach the vault; the name, title, address and postal
        // code from the form are not passed on.
        CardVault.storeCard(details.number, details.expiryMonth, details.expiryYear, details.cvv).subscribe(
                stored -> {
                    setResult(RESULT_OK);
                    finish();
                },
                error -> AnalyticsTracker.showMessage(this, error.getMessage()));
    }
}
