/*
 * Lets the customer state whether they have a card, enter its number and pick a points option,
 * then saves the result as an order note. Radio clicks and text edits all go through updateState,
 * which shows or hides the card details and enables the confirm button. On confirm, submitPoints
 * builds one labelled line, appends any notes passed in, and hands the text to the OrderPresenter
 * of the parent CartHost. The card number watcher is attached only between onResume and onPause.
 */
package com.mirotra.customer.core.order.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.order.presenters.OrderPresenter;

import analytics.Analytics;
import host.CartHost;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class EditThirdPartyPointsFragment extends BaseFragment {

    private static final String TAG = "EditThirdPartyPointsFragment";

    private ViewGroup cardDetailsContainer;
    private RadioButton noCardRadio;
    private RadioButton haveCardRadio;
    private EditText cardNumberInput;
    private RadioButton keepPointsRadio;
    private RadioButton spendPointsRadio;
    private AppCompatButton confirmButton;
    /**
     * Created in onViewCreated and registered only while resumed, so edits are tracked only while
     * the screen is in the foreground.
     */
    private TextWatcher textWatcher;

    @Override
    protected String getScreenName() {
        return TAG;
    }

    /**
     * Holds the visible label text of the chosen points radio, not an id, and goes verbatim into
     * the saved note; it stays null until either points radio is clicked.
     */
    private String selectedOption;
    /**
     * Notes already on the order, read from the arguments and appended after the new line on
     * submit.
     */
    private String notes;

    public static EditThirdPartyPointsFragment newInstance(String notes) {
        final Bundle arguments = new Bundle();
        // The layout resource travels in the arguments under layoutIdArg, next to the notes read
        // back in onViewCreated.
        arguments.putInt("layoutIdArg", R.layout.order_f_edit_third_party_points);
        arguments.putString("notes", notes);
        final EditThirdPartyPointsFragment pointsFragment = new EditThirdPartyPointsFragment();
        pointsFragment.setArguments(arguments);
        return pointsFragment;
    }

    /**
     * Only afterTextChanged acts, so every edit of the number re-checks whether confirm may be
     * enabled.
     */
    private class CardNumberWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateState();
        }
    }

    @Override
    protected void bindViews(View view) {
        cardDetailsContainer = view.findViewById(R.id.card_details_container);
        noCardRadio = view.findViewById(R.id.no_card);
        haveCardRadio = view.findViewById(R.id.have_card);
        cardNumberInput = view.findViewById(R.id.card_number);
        keepPointsRadio = view.findViewById(R.id.keep_points);
        spendPointsRadio = view.findViewById(R.id.spend_points);
        confirmButton = view.findViewById(R.id.edit_done);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logEvent("mirotra.customer.order.thirdPartyPoints");
        final Bundle arguments = getArguments();
        final FragmentActivity activity = getActivity();
        activity.setTitle(R.string.thirdPartyPoints_title);
        textWatcher = new CardNumberWatcher();
        if (arguments != null) {
            notes = arguments.getString("notes");
        }

        // setChecked does not fire the click listener, so this default takes visible effect
        // through the updateState call in onResume.
        noCardRadio.setChecked(true);
        noCardRadio.setOnClickListener(this::onNoCardClick);
        haveCardRadio.setOnClickListener(this::onHaveCardClick);
        keepPointsRadio.setOnClickListener(this::onKeepPointsClick);
        spendPointsRadio.setOnClickListener(this::onSpendPointsClick);
        confirmButton.setOnClickListener(this::onDoneClick);
    }

    private OrderPresenter getPresenter() {
        // Requires the parent fragment to be a CartHost; any other parent fails the cast.
        return ((CartHost) getParentFragment()).getOrderPresenter();
    }

    /**
     * No state is stored here, because updateState reads the radios' checked state directly.
     */
    private void onNoCardClick(View view) {
        updateState();
    }

    private void onHaveCardClick(View view) {
        updateState();
    }

    private void onKeepPointsClick(View view) {
        selectedOption = keepPointsRadio.getText().toString();
        updateState();
    }

    private void onSpendPointsClick(View view) {
        selectedOption = spendPointsRadio.getText().toString();
        updateState();
    }

    private void onDoneClick(View view) {
        submitPoints();
    }

    private void submitPoints() {
        final Context context = getContext();
        if (context == null || !isFragmentReady()) return;

        hideKeyboard();
        String cardNumberLabel;
        if (noCardRadio.isChecked()) {
            cardNumberLabel = String.format(
                    "%s: %s\n",
                    context.getString(R.string.thirdPartyPoints_label_prefix),
                    context.getString(R.string.thirdPartyPoints_label_haveCardNo));
        } else {
            final String cardNumber = cardNumberInput.getText().toString();
            // Returns without saving when the number or option is missing; updateState normally
            // keeps the button disabled in that case.
            if (selectedOption == null || TextUtils.isEmpty(cardNumber)) return;
            // For example, number 1234 with option label Keep gives "prefix: 1234 Keep\n", and
            // existing notes "ring bell" then make "prefix: 1234 Keep\nring bell".
            cardNumberLabel = String.format(
                    "%s: %s %s\n",
                    context.getString(R.string.thirdPartyPoints_label_prefix),
                    cardNumber,
                    selectedOption
            );
        }
        if (!TextUtils.isEmpty(notes)) {
            cardNumberLabel += notes;
        }
        getPresenter().saveNotes(cardNumberLabel, null);
    }

    private void updateState() {
        if (!isFragmentReady()) return;
        final boolean isNoCardChecked = noCardRadio.isChecked();
        // With no card, nothing else is required, so confirm is always enabled.
        if (isNoCardChecked) {
            cardDetailsContainer.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
        } else {
            cardDetailsContainer.setVisibility(View.VISIBLE);
            final boolean hasNumber = !TextUtils.isEmpty(cardNumberInput.getText().toString());
            final boolean hasOption = !TextUtils.isEmpty(selectedOption);
            // A card needs both a non-empty number and a chosen option before confirm turns on.
            confirmButton.setEnabled(hasNumber && hasOption);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause so the same watcher is never added twice across
        // repeated resumes.
        cardNumberInput.addTextChangedListener(textWatcher);
        // Applies the current radio state, including the default set in onViewCreated.
        updateState();
    }

    @Override
    public void onPause() {
        super.onPause();
        cardNumberInput.removeTextChangedListener(textWatcher);
    }
}
