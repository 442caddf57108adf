/*
 * Runs a payment card entry form whose visible fields depend on six flags given at creation: CVV,
 * cardholder name (as one field or as separate first name and surname), a title picked from a
 * fixed list, address and postal code. onCreate reads the flags, and onViewCreated shows or hides
 * the matching views and attaches text watchers to the number and expiry fields. On save,
 * validateFields marks every failing field; only when none fail does submitCard strip non-digits
 * from the card number, split the expiry at the slash and pass a CardDetails to the host activity.
 * The host must implement OnCardSubmittedListener.
 */
package com.mirotra.customer.core.profile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.payment.models.CardDetails;
import com.mirotra.customer.core.profile.utils.CardNumberTextWatcher;
import com.mirotra.customer.core.profile.utils.ExpiryDateTextWatcher;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class AddCardFragment extends BaseFragment {
    private static final String TAG = "AddCardFragment";
    /**
     * Values offered by the title spinner, which gets an adapter only when a title is required.
     */
    private static final String[] TITLE_OPTIONS = {"Mr.", "Ms.", "Mrs.", "Miss", "Dr.", "Sir.", "Prof."};

    private EditText nameOnCardEdit;
    private EditText fullNameOnCardEdit;
    private EditText surnameOnCardEdit;
    private EditText cardNumberEdit;
    private EditText expireDateEdit;
    private EditText ccvEdit;
    private Spinner titleSpinner;
    private View titleRow;
    private EditText addressEdit;
    private EditText postalEdit;
    /**
     * Boxed flags set in onCreate only when arguments exist. onViewCreated and validateFields
     * unbox them, so the fragment must be created with arguments, as newInstance does.
     */
    private Boolean titleRequired;
    private Boolean addressRequired;
    private Boolean postalRequired;

    private Boolean cardNameRequired;
    private Boolean nameDivided;
    private Boolean cvvRequired;

    /**
     * submitCard casts the host activity to this interface, so a host that does not implement it
     * fails with ClassCastException on submit.
     */
    public interface OnCardSubmittedListener {
        void onCardSubmitted(CardDetails details);
    }

    private void onTitleRowClicked(View view) {
        // Tapping anywhere on the row opens the spinner's dropdown as if the spinner itself were
        // tapped.
        titleSpinner.performClick();
    }

    private void onSaveCardClicked(View v) {
        submitCard();
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        titleSpinner = findView(R.id.profile_titleOnCard);
        titleRow = findView(R.id.profile_titleRow);

        fullNameOnCardEdit = findView(R.id.profile_fullNameOnCard);
        nameOnCardEdit = findView(R.id.profile_nameOnCard);
        addressEdit = findView(R.id.profile_address);
        postalEdit = findView(R.id.profile_postal);

        surnameOnCardEdit = findView(R.id.profile_surnameOnCard);

        cardNumberEdit = findView(R.id.profile_cardNumber);
        expireDateEdit = findView(R.id.profile_expireDate);
        ccvEdit = findView(R.id.profile_ccv);

        titleRow.setOnClickListener(this::onTitleRowClicked);

        setClickListener(R.id.profile_saveCard, this::onSaveCardClicked);
    }

    /**
     * Each flag is stored under its own key and read back in onCreate; the layout id goes under
     * layoutIdArg for the base fragment.
     */
    public static Fragment newInstance(boolean cardNameRequired, boolean cvvRequired,
                                       boolean nameDivided, boolean titleRequired,
                                       boolean addressRequired, boolean postalRequired) {
        Fragment fragment = new AddCardFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.profile_f_add_new_card);
        args.putBoolean("card_name_required", cardNameRequired);
        args.putBoolean("cvv_required", cvvRequired);
        args.putBoolean("name_divided", nameDivided);
        args.putBoolean("title_required", titleRequired);
        args.putBoolean("address_required", addressRequired);
        args.putBoolean("postal_required", postalRequired);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing key reads as false, which hides the matching field and skips its check.
            cardNameRequired = args.getBoolean("card_name_required", false);
            cvvRequired = args.getBoolean("cvv_required", false);
            nameDivided = args.getBoolean("name_divided", false);
            titleRequired = args.getBoolean("title_required", false);
            addressRequired = args.getBoolean("address_required", false);
            postalRequired = args.getBoolean("postal_required", false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    // Suppresses the text selection action mode on the field it is attached to.
    private static class EmptyActionModeCallback implements ActionMode.Callback {

        /**
         * Returning false aborts the action mode, so no selection menu with cut, copy or paste
         * appears on the field that uses this callback.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.common.card.add");

        // Assumes the fragment is attached to an activity when its view is created; getActivity is
        // not null-checked here.
        getActivity().setTitle(R.string.add_card);

        ExpiryDateTextWatcher expiryWatcher = new ExpiryDateTextWatcher(expireDateEdit);
        expireDateEdit.addTextChangedListener(expiryWatcher);
        cardNumberEdit.addTextChangedListener(new CardNumberTextWatcher());

        // Only the expiry field gets the empty callback; the card number and other fields keep the
        // normal selection menu.
        expireDateEdit.setCustomSelectionActionModeCallback(new EmptyActionModeCallback());

        ccvEdit.setVisibility(cvvRequired ? View.VISIBLE : View.GONE);

        // Three layouts are possible: no name fields when the name is not required, first name
        // plus surname when it is divided, or one full-name field otherwise.
        if (cardNameRequired) {
            if (nameDivided) {
                nameOnCardEdit.setVisibility(View.VISIBLE);
                surnameOnCardEdit.setVisibility(View.VISIBLE);
                fullNameOnCardEdit.setVisibility(View.GONE);
            } else {
                nameOnCardEdit.setVisibility(View.GONE);
                surnameOnCardEdit.setVisibility(View.GONE);
                fullNameOnCardEdit.setVisibility(View.VISIBLE);
            }
        } else {
            nameOnCardEdit.setVisibility(View.GONE);
            surnameOnCardEdit.setVisibility(View.GONE);
            fullNameOnCardEdit.setVisibility(View.GONE);
        }

        // When no title is required, the spinner gets no adapter, so getSelectedItem returns null
        // and submitCard sends a null title.
        if (titleRequired) {
            ArrayAdapter<String> titleAdapter = new ArrayAdapter<>(getContext(), R.layout.common_li_spinner, TITLE_OPTIONS);
            titleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            titleSpinner.setAdapter(titleAdapter);
            titleRow.setVisibility(View.VISIBLE);
        } else {
            titleRow.setVisibility(View.GONE);
        }

        addressEdit.setVisibility(addressRequired ? View.VISIBLE : View.GONE);
        postalEdit.setVisibility(postalRequired ? View.VISIBLE : View.GONE);

    }

    /**
     * Returns true when at least one field failed, so callers go ahead only on false.
     */
    private boolean validateFields() {
        boolean hasError = false;
        // Non-digits are removed before the emptiness check, so input made only of spaces or
        // dashes counts as empty; for example "4111 1111" becomes "41111111".
        String cardNumber = cardNumberEdit.getText().toString().replaceAll("(\\D)", "");
        String expireDate = expireDateEdit.getText().toString();
        String ccv = ccvEdit.getText().toString();
        String address = addressEdit.getText().toString();
        String postal = postalEdit.getText().toString();

        if (cardNameRequired) {
            if (nameDivided) {
                if (TextUtils.isEmpty(nameOnCardEdit.getText().toString())) {
                    nameOnCardEdit.setError(getString(R.string.cannot_be_empty));
                    hasError = true;
                }

                if (TextUtils.isEmpty(surnameOnCardEdit.getText().toString())) {
                    surnameOnCardEdit.setError(getString(R.string.cannot_be_empty));
                    hasError = true;
                }
            } else {
                if (TextUtils.isEmpty(fullNameOnCardEdit.getText().toString())) {
                    fullNameOnCardEdit.setError(getString(R.string.cannot_be_empty));
                    hasError = true;
                }
            }

        }

        // Address and postal errors are cleared once the field has text; these checks run only
        // when the field is required and shown.
        if (addressRequired) {
            if (TextUtils.isEmpty(address)) {
                addressEdit.setError(getString(R.string.cannot_be_empty));
                hasError = true;
            } else {
                addressEdit.setError(null);
            }
        }

        if (postalRequired) {
            if (TextUtils.isEmpty(postal)) {
                postalEdit.setError(getString(R.string.cannot_be_empty));
                hasError = true;
            } else {
                postalEdit.setError(null);
            }
        }

        if (TextUtils.isEmpty(cardNumber)) {
            cardNumberEdit.setError(getString(R.string.cannot_be_empty));
            hasError = true;
        }

        // Requires exactly five characters, with the first two parsing to a month from 1 to 12;
        // only the length and the month part are checked. For example, "07/26" passes (month 7),
        // while "13/26" and "00/26" fail. The "-1" fallbacks are never used, because the isEmpty
        // check stops evaluation first.
        if (TextUtils.isEmpty(expireDate) || expireDate.length() != 5 || Integer.valueOf(TextUtils.isEmpty(expireDate) ? "-1" : expireDate.substring(0, 2)) > 12 || Integer.valueOf(TextUtils.isEmpty(expireDate) ? "-1" : expireDate.substring(0, 2)) < 1) {
            expireDateEdit.setError(getString(R.string.expired_date_must_be_mmyy));
            hasError = true;
        }

        if (cvvRequired) {
            if (TextUtils.isEmpty(ccv)) {
                ccvEdit.setError(getString(R.string.cannot_be_empty));
                hasError = true;
            }
        }

        return hasError;
    }

    private void submitCard() {
        // Fields are read and sent only when validateFields reports no error.
        if (!validateFields()) {
            String personName = null;

            if (cardNameRequired) {
                // The name stays null when none is required; divided names are joined with one
                // space, so "Ann" and "Lee" become "Ann Lee".
                personName = nameDivided ? nameOnCardEdit.getText().toString() + " " + surnameOnCardEdit.getText().toString() : fullNameOnCardEdit.getText().toString();
            }

            String cardNumber = cardNumberEdit.getText().toString();
            cardNumber = cardNumber.replaceAll("(\\D)", "");
            String expireDate = expireDateEdit.getText().toString();
            String ccv = ccvEdit.getText().toString();
            String address = addressEdit.getText().toString();
            String postal = postalEdit.getText().toString();
            String title = null;

            if(titleSpinner.getSelectedItem() != null) {
                title = titleSpinner.getSelectedItem().toString();
            }

            // Relies on the validated five-character text containing a slash; for example, "07/26"
            // gives month "07" and year "26".
            String[] expiryDateStr = expireDate.split("/");
            String expiryMonth = expiryDateStr[0];
            String expiryYear = expiryDateStr[1];

            CardDetails details = new CardDetails(cardNumber, expiryMonth, expiryYear, personName,
                    title, address, postal, ccv);
            // The keyboard is hidden before control passes to the host, which may change the
            // screen.
            hideKeyboard();
            ((OnCardSubmittedListener) getActivity()).onCardSubmitted(details);
        }
    }
}
