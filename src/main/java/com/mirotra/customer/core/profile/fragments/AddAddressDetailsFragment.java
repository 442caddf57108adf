/*
 * Runs a form for adding or editing an address. It fills the fields from an Address passed at
 * creation or restored from saved state, then requires country, city and full address to be
 * non-empty. On save it builds a new Address that keeps the existing id or takes a random UUID,
 * and sends it to the profile repository as an update or an add, depending on the host activity's
 * edit mode. Success hands the stored address to the host, while a contact-not-verified error
 * opens a verification dialog whose positive result retries the save. The isSaving flag stops a
 * second request while one is running.
 */
package com.mirotra.customer.core.profile.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.FieldValidator;
import com.mirotra.customer.core.common.models.Address;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.common.network.errors.ErrorCode;
import com.mirotra.customer.core.common.network.errors.PosErrorContainer;
import com.mirotra.customer.core.order.fragments.VerifyContactFragment;
import com.mirotra.customer.core.profile.activities.AddAddressActivity;
import com.mirotra.customer.core.profile.network.dtos.ProfileAddressDto;

import java.util.UUID;

import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

public class AddAddressDetailsFragment extends BaseFragment implements VerifyContactFragment.OnContactVerifiedListener {

    private static final String TAG = "AddAddressDetailsFragment";

    private static final String SAVED_STATE_ADDRESS = "SAVED_STATE_ADDRESS";

    private EditText countryEdit;
    private EditText cityEdit;
    private EditText fullAddressEdit;
    private EditText zipEdit;
    private EditText floorEdit;
    private EditText entranceEdit;
    private EditText intercomEdit;
    private EditText aptEdit;
    private EditText commentEdit;
    private SwitchCompat defaultSwitch;

    /**
     * The address the form started from, taken from the arguments or replaced by the saved-state
     * copy in onCreate. It supplies the values copied into the fields and the id reused on save,
     * and is null when arguments carry none.
     */
    private Address addressModel;
    /**
     * Set just before the request is subscribed and cleared in both the success and error
     * callbacks, so saveAddress ignores calls while a request is running.
     */
    private boolean isSaving;

    /**
     * Only valid while the fragment is hosted by AddAddressActivity; any other host makes this
     * cast throw ClassCastException.
     */
    private AddAddressActivity getAddressActivity() {
        return (AddAddressActivity) getActivity();
    }

    private void onDefaultRowClicked(View view) {
        defaultSwitch.setChecked(!defaultSwitch.isChecked());
    }

    private void onSaveClicked(View view) {
        saveAddress();
    }

    private void onSaveSuccess(ProfileAddressDto address) {
        // The activity receives an Address built from the repository's returned DTO rather than
        // from the form input.
        getAddressActivity().onAddressSaved(new Address(address));
        isSaving = false;
    }

    private void onSaveError(Throwable t) {
        // Cleared first so the retry that follows a successful contact verification is not blocked
        // by the flag.
        isSaving = false;
        // Only a PosErrorContainer carrying CONTACT_NOT_VERIFIED opens the verification dialog;
        // every other failure is shown as a message.
        if (t instanceof PosErrorContainer && ((PosErrorContainer) t).hasError(ErrorCode.CONTACT_NOT_VERIFIED)) {
            VerifyContactFragment verifyContactFragment = VerifyContactFragment.newInstance(false, true);
            verifyContactFragment.show(getChildFragmentManager(), "VerifyContactFragment");
            registerDialog(verifyContactFragment);
        } else {
            showError(ErrorMessages.getErrorMessage(t, this));
        }
    }

    private Address buildAddressModel() {
        // Without a view there is no current form input, so null is returned; saveAddress then
        // skips the save, and onCreate ignores a null saved state.
        if (getView() == null) {
            return null;
        }

        // Editing keeps the id of the address being changed, so an update targets the same record;
        // a new address gets a fresh random UUID string instead.
        Address addressModel = new Address(this.addressModel != null ? this.addressModel.getId() : UUID.randomUUID().toString(), this.addressModel);

        addressModel.country = countryEdit.getText().toString();
        addressModel.city = cityEdit.getText().toString();
        addressModel.address = fullAddressEdit.getText().toString();
        addressModel.zip = zipEdit.getText().toString();

        addressModel.apartment = aptEdit.getText().toString();
        addressModel.floor = floorEdit.getText().toString();
        addressModel.entrance = entranceEdit.getText().toString();
        addressModel.intercom = intercomEdit.getText().toString();
        addressModel.comment = commentEdit.getText().toString();
        addressModel.isDefault = defaultSwitch.isChecked();

        return addressModel;
    }

    public static AddAddressDetailsFragment newInstance(Address address) {
        Bundle args = new Bundle();
        // The layout id goes under layoutIdArg for the base fragment. A null address is accepted
        // here and logged as an error in onCreate, and the form then starts empty.
        args.putInt("layoutIdArg", R.layout.profile_f_add_address_details);
        args.putParcelable("address", address);
        AddAddressDetailsFragment fragment = new AddAddressDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void saveAddress() {
        if (getActivity() == null || getView() == null) {
            return;
        }

        // Validation runs before the isSaving check, so empty required fields are still marked
        // even while a save is running.
        if (validateInputs() && !isSaving) {
            Address updatedAddress = buildAddressModel();
            if (updatedAddress == null) {
                // View not exists
                return;
            }
            // Set before subscribing, so a second tap or host save action before the response
            // arrives is ignored.
            isSaving = true;
            ProfileAddressDto addressDto = updatedAddress.toDto();
            // Edit mode on the host picks updateAddress; otherwise the same DTO goes to
            // addAddress, and both results feed the same success and error callbacks.
            addSubscription((getAddressActivity().isEditMode() ? Application.getInstance().getProfileRepository().updateAddress(addressDto) :
                    Application.getInstance().getProfileRepository().addAddress(addressDto))
                    .subscribe(this::onSaveSuccess, this::onSaveError));
        }
    }

    private boolean validateInputs() {
        // All three checks run without stopping early, so every empty required field gets its
        // error marker in one pass; zip, floor, entrance, intercom, apartment and comment are not
        // checked.
        boolean isValidAll = true;

        final String addressCountry = countryEdit.getText().toString();
        final String addressCity = cityEdit.getText().toString();

        String error = FieldValidator.validateRequired(addressCountry);
        if (error != null) {
            countryEdit.setError(error);
            isValidAll = false;
        }

        error = FieldValidator.validateRequired(addressCity);
        if (error != null) {
            cityEdit.setError(error);
            isValidAll = false;
        }

        error = FieldValidator.validateRequired(fullAddressEdit.getText().toString());
        if (error != null) {
            fullAddressEdit.setError(error);
            isValidAll = false;
        }

        return isValidAll;
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    public void onContactVerified(VerifyContactFragment fragment, boolean verified) {
        // A declined verification leaves the form as it is; only a verified contact triggers a new
        // save attempt.
        if (verified) {
            saveAddress();
        }
    }

    @Override
    protected void bindViews(View view) {
        countryEdit = findView(R.id.profile_addressCountry);
        cityEdit = findView(R.id.profile_addressCity);
        fullAddressEdit = findView(R.id.profile_fullAddress);
        zipEdit = findView(R.id.profile_addressZip);

        floorEdit = findView(R.id.profile_addressFloor);
        entranceEdit = findView(R.id.profile_addressEntrance);
        intercomEdit = findView(R.id.profile_addressIntercom);
        aptEdit = findView(R.id.profile_addressApt);
        commentEdit = findView(R.id.profile_addressComment);
        defaultSwitch = findView(R.id.profile_defaultSwitch);

        setClickListener(R.id.profile_defaultRow, this::onDefaultRowClicked);
        setClickListener(R.id.profile_saveAddress, this::onSaveClicked);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host's save action calls the same saveAddress as the button, so validation and the
        // isSaving guard apply to both.
        getAddressActivity().setOnSaveListener(this::saveAddress);

        // Runs after onViewCreated has prefilled the fields, so focus goes to the first empty
        // required field in the order country, city, full address; when all three are filled, the
        // keyboard is hidden.
        if (TextUtils.isEmpty(countryEdit.getText())) {
            showKeyboard(countryEdit);
        } else if (TextUtils.isEmpty(cityEdit.getText())) {
            showKeyboard(cityEdit);
        } else if (TextUtils.isEmpty(fullAddressEdit.getText())) {
            showKeyboard(fullAddressEdit);
        } else {
            hideKeyboard();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            addressModel = args.getParcelable("address");
            if (addressModel == null) {
                ErrorLogger.logError(TAG, "addressModel in arguments is null");
            } else {
                ErrorLogger.log(TAG, "addressModel in arguments is " + addressModel);
            }
        }

        // Saved state takes precedence over the arguments, so edits in progress survive
        // recreation; a null saved address, written when no view existed, keeps the argument
        // value.
        if (savedInstanceState != null) {
            Address saved = savedInstanceState.getParcelable(SAVED_STATE_ADDRESS);
            ErrorLogger.log(TAG, "addressModel in saved state is " + saved);
            if (saved != null) {
                addressModel = saved;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the current field contents rather than the original model; this is null when
        // the view is gone.
        Address saveModel = buildAddressModel();
        ErrorLogger.log(TAG, "onSaveInstanceState addressModel is " + saveModel);
        outState.putParcelable(SAVED_STATE_ADDRESS, saveModel);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Analytics.trackScreen("mirotra.customer.profile.addresses.add");

        // With no model, the fields stay as laid out, which is the case for a new address passed
        // as null.
        if (addressModel != null) {
            countryEdit.setText(addressModel.country);
            zipEdit.setText(addressModel.zip);
            fullAddressEdit.setText(addressModel.address);
            cityEdit.setText(addressModel.city);
            floorEdit.setText(addressModel.floor);
            entranceEdit.setText(addressModel.entrance);
            intercomEdit.setText(addressModel.intercom);
            aptEdit.setText(addressModel.apartment);
            commentEdit.setText(addressModel.comment);
            defaultSwitch.setChecked(addressModel.isDefault);
        }
    }

}
