/*
 * Lets the user enter the cash amount to give change from. newInstance stores any current amount
 * as a plain string in the arguments. onViewCreated prefills the field, appends a
 * DecimalInputFilter to the existing filters and opens the keyboard. The done button parses the
 * text and passes it to the parent's order presenter, with an empty field submitted as null.
 */
package com.mirotra.customer.core.order.fragments;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.misc.DecimalInputFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import analytics.Analytics;
import host.CartHost;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditChangeFromFragment extends BaseFragment {
    private static final String TAG = "EditChangeFromFragment";
    private static final String CHANGE_FROM = "change_from";

    EditText changeFromInput;

    private void onDoneClick(View v) {
        submitChangeFrom();
    }

    public static EditChangeFromFragment newInstance(BigDecimal changeFrom) {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.order_f_change_from);
        // toPlainString avoids exponent notation: new BigDecimal("1E+3") is stored as "1000", not
        // "1E+3", so the prefilled text is plain digits.
        if (changeFrom != null) {
            bundle.putString(CHANGE_FROM, changeFrom.toPlainString());
        }
        EditChangeFromFragment fragment = new EditChangeFromFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Empty text clears the amount by sending null. Any other text goes through the BigDecimal
     * constructor, which throws NumberFormatException on text it cannot parse. The parent fragment
     * must implement CartHost, or the cast fails.
     */
    private void submitChangeFrom() {
        BigDecimal changeFrom = null;
        String amount = changeFromInput.getText().toString();

        if (!TextUtils.isEmpty(amount)) {
            changeFrom = new BigDecimal(amount);
        }

        ((CartHost) getParentFragment()).getOrderPresenter().setChangeFrom(changeFrom);
        Analytics.logEvent("done");
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        changeFromInput = findView(R.id.order_changeFrom);
        setClickListener(R.id.order_done, this::onDoneClick);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.order.changeFrom");

        Bundle bundle = getArguments();
        // All setup depends on the arguments being present; newInstance always sets them, so a
        // fragment built that way gets the prefill, filter and keyboard.
        if (bundle != null) {
            String changeFrom = bundle.getString(CHANGE_FROM);

            if (!TextUtils.isEmpty(changeFrom)) {
                changeFromInput.setText(changeFrom);
                // Places the cursor after the prefilled text.
                changeFromInput.setSelection(changeFrom.length());
            }
            changeFromInput.setSelectAllOnFocus(true);

            // The existing filters are copied into an ArrayList because the list returned by
            // Arrays.asList is fixed-size. The decimal filter is appended, so filters already on
            // the field stay in effect.
            List<InputFilter> filters = new ArrayList<>(Arrays.asList(changeFromInput.getFilters()));
            filters.add(new DecimalInputFilter());

            changeFromInput.setFilters(filters.toArray(new InputFilter[filters.size()]));

            showKeyboard(changeFromInput);
        }
    }
}
