/*
 * Edits the number of guests for an order. newInstance stores an optional party size, and
 * onViewCreated prefills the field with it, or with 1 when none was given, then shows the
 * keyboard. The done button strips non-digits, parses the rest and passes the count to the
 * parent's order presenter.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.ErrorLogger;

import analytics.Analytics;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditPartySizeFragment extends BaseFragment {
    private static final String TAG = "EditPartySizeFragment";
    private static final String PARTY_SIZE = "party_size";

    EditText partySizeInput;

    private void onDoneClick(View v) {
        submitPartySize();
    }

    public static EditPartySizeFragment newInstance(Integer partySize) {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.order_f_party_size);
        if (partySize != null) {
            bundle.putInt(PARTY_SIZE, partySize);
        }
        EditPartySizeFragment fragment = new EditPartySizeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Every non-digit, including a minus sign, is removed before parsing, so a parsed value is
     * never negative. For example, "12 people" gives 12 and "abc" gives 0. "99999999999" overflows
     * int, is logged, set to -1 and then clamped to 0. Empty input submits 0.
     */
    private void submitPartySize() {
        String digits = partySizeInput.getText().toString().replaceAll("(\\D)", "");
        int partySize = 0;

        if (!TextUtils.isEmpty(digits)) {
            try {
                partySize = Integer.parseInt(digits);
            } catch (NumberFormatException e) {
                // log error and keep party number zero
                ErrorLogger.logMessage(e.toString());
                partySize = -1;
            }
            if (partySize < 0) {
                partySize = 0;
            }
        }
        ((CartHost) getParentFragment()).getOrderPresenter().setPartySize(partySize);
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        partySizeInput = findView(R.id.order_partySize);
        setClickListener(R.id.order_done, this::onDoneClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.common.partySize");

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key falls back to 1, so newInstance(null) shows "1".
            String partySize = String.valueOf(bundle.getInt(PARTY_SIZE, 1));

            partySizeInput.setText(partySize);
            // Select-all applies on focus, and the selection set next places the cursor at the end
            // of the text.
            partySizeInput.setSelectAllOnFocus(true);
            partySizeInput.setSelection(partySize.length());

            showKeyboard(partySizeInput);
        }
    }
}
