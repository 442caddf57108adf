/*
 * Builds one row for each payment instrument the order presenter offers, showing its icon, name
 * and label. The presenter comes from the parent fragment, which must implement CartHost. Tapping
 * a row closes the sheet and then passes that row's instrument to
 * OrderPresenter.onPaymentInstrumentSelected.
 */
package com.mirotra.customer.core.payment.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mirotra.customer.core.order.presenters.OrderPresenter;
import com.mirotra.customer.core.payment.models.PaymentInstrument;

import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** Lets the customer choose how to pay the order; the choice goes to the order's presenter. */
public class PaymentInstrumentBottomSheet extends BottomSheetDialogFragment {

    public static PaymentInstrumentBottomSheet newInstance() {
        return new PaymentInstrumentBottomSheet();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireParentFragment throws if the sheet was not shown from a fragment, and the cast
        // fails unless that fragment is a CartHost.
        OrderPresenter presenter = ((CartHost) requireParentFragment()).getPresenter();
        LinearLayout list = (LinearLayout) inflater.inflate(R.layout.payment_f_instruments, container, false);
        // The presenter's current list gives two rows: a card instrument and one of UNKNOWN
        // payment type.
        for (PaymentInstrument instrument : presenter.getPaymentInstruments()) {
            View row = inflater.inflate(R.layout.payment_li_instrument, list, false);
            ((ImageView) row.findViewById(R.id.instrument_icon)).setImageResource(instrument.getIconResource());
            ((TextView) row.findViewById(R.id.instrument_name)).setText(instrument.getDisplayName(requireContext()));
            ((TextView) row.findViewById(R.id.instrument_label)).setText(instrument.getPaymentLabel(requireContext()));
            row.setOnClickListener(v -> {
                // Dismissing first removes the sheet before the presenter opens payment or the
                // history.
                dismiss();
                presenter.onPaymentInstrumentSelected(instrument);
            });
            list.addView(row);
        }
        return list;
    }
}
