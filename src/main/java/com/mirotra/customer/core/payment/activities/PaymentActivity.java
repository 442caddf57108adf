/*
 * Hosts the payment flow for one placed order. It reads the order id and instrument from the
 * intent extras and hands them to a PaymentPresenter, together with a PaymentViewModel and the API
 * client. Its fragments reach that presenter through getPaymentPresenter.
 */
package com.mirotra.customer.core.payment.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.mirotra.customer.core.base.activities.BaseNavigationActivity;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.payment.fragments.PaymentFragment;
import com.mirotra.customer.core.payment.injection.presenter.PaymentPresenter;
import com.mirotra.customer.core.payment.models.PaymentViewModel;

import payment.PaymentHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Pays a placed order with the chosen instrument: the prompt first, then the outcome. */
public class PaymentActivity extends BaseNavigationActivity implements PaymentHost {

    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_INSTRUMENT = "payment_instrument";

    private PaymentPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolbar_activity);
        setupToolbar(findViewById(R.id.app_toolbar));
        // The presenter is rebuilt on every creation, while the view model from ViewModelProvider
        // survives configuration changes.
        presenter = new PaymentPresenter(this, new ViewModelProvider(this).get(PaymentViewModel.class),
                getIntent().getStringExtra(EXTRA_ORDER_ID),
                getIntent().getParcelableExtra(EXTRA_INSTRUMENT), Application.getInstance().getApi());
        // Loading and the first fragment happen only on a fresh start; after recreation the
        // restored fragment is kept and no second load is sent.
        if (savedInstanceState == null) {
            presenter.load();
            showFragment(PaymentFragment.newPrePaymentInstance(), "PaymentFragment", false);
        }
    }

    @Override
    public PaymentPresenter getPaymentPresenter() {
        return presenter;
    }
}
