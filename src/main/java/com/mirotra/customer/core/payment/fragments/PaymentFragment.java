/*
 * Shows a payment screen in one of three modes: a successful payment, a failed one, or a prompt to
 * pay before the order. Factory methods put the mode flags and an optional error message into the
 * arguments, and onViewCreated reads them back. The order data comes from a PaymentViewModel
 * scoped to the activity, and bindViewModel connects its LiveData to the bound views. The mode
 * flags then choose the status text and what the single button does. Pre-payment work goes to the
 * presenter, which the hosting activity supplies.
 */
package com.mirotra.customer.core.payment.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mirotra.customer.core.base.fragments.BaseFragment;
import com.mirotra.customer.core.common.helpers.DrawableHelper;
import com.mirotra.customer.core.common.helpers.ErrorLogger;
import com.mirotra.customer.core.common.helpers.ImageLoader;
import com.mirotra.customer.core.common.helpers.LoadingStateController;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.misc.CircleTransform;
import com.mirotra.customer.core.common.models.AppScreen;
import com.mirotra.customer.core.payment.injection.presenter.PaymentPresenter;
import com.mirotra.customer.core.payment.models.PaymentViewModel;
import payment.PaymentHost;
import analytics.Analytics;
import ru.FoodSoul.OktyabrskiyPapaBurgers.R;


public class PaymentFragment extends BaseFragment {

    /**
     * Used both as the screen name returned by getScreenName and as the tag for error logging.
     */
    private static final String TAG = "PaymentFragment";

    ImageView transIcon;
    TextView orderNumber;
    TextView previewPrice;
    AppCompatButton payButton;
    TextView transTime;
    TextView maskedPan;
    TextView statusLabel;
    LinearLayout expectingTimeContainer;
    TextView expectingTimeLabel;
    TextView storeAddress;

    ImageView profileAvatar;
    ImageView storeLogo;
    TextView storeLogoPlaceholder;

    TextView fromLabel;
    TextView toLabel;

    TextView errorDetails;
    TextView errorLabel;
    LoadingStateController stateSwitcher;

    /**
     * These three fields are filled from the arguments in onViewCreated and then read by
     * bindViewModel and onActionClicked to pick the status text and the button action.
     */
    private Boolean paymentSuccess;
    private String errorMessage;
    private boolean isPrePayment;

    private PaymentViewModel viewModel;

    /**
     * The hosting activity must implement PaymentHost; any other activity makes this cast throw
     * ClassCastException.
     */
    private PaymentPresenter getPresenter() {
        return ((PaymentHost) requireActivity()).getPaymentPresenter();
    }

    private void setFromLabel(@Nullable String fromLabelText) {
        fromLabel.setText(getString(R.string.payment_from_label, fromLabelText));
    }

    /**
     * A URL loads a remote image, showing the user icon while loading and on error; a null URL
     * shows the user icon tinted with the secondary icon colour instead.
     */
    private void setProfileAvatar(@Nullable String profileAvatarUrl) {
        if (profileAvatarUrl != null) {
            ImageLoader.load(profileAvatarUrl, 48, true)
                    .placeholder(R.drawable.ic_user)
                    .error(R.drawable.ic_user)
                    .into(profileAvatar);
        } else {
            profileAvatar.setImageDrawable(DrawableHelper.getTintedDrawable(R.drawable.ic_user, R.color.icon_color_secondary));
        }
    }

    private void setRecipientName(@Nullable String recipientName) {
        toLabel.setText(recipientName);
        // The first character of the recipient name is the text fallback for the store logo, so
        // "Papa" gives "P"; a null or empty name clears the text rather than failing in substring.
        storeLogoPlaceholder.setText(TextUtils.isEmpty(recipientName) ? null : recipientName.substring(0, 1));
    }

    private void setExpectingTimeText(@Nullable String expectingTimeText) {
        // The whole expected-time row is hidden for a null or empty text, so no empty label is
        // left on screen.
        if (TextUtils.isEmpty(expectingTimeText)) {
            expectingTimeContainer.setVisibility(View.GONE);
        } else {
            expectingTimeContainer.setVisibility(View.VISIBLE);
            expectingTimeLabel.setText(expectingTimeText);
        }
    }

    private void setStoreLogo(@Nullable String storeLogoUrl) {
        // Transparent placeholder and error images mean nothing is drawn in the logo view while
        // loading or when loading fails; a null URL clears any earlier logo.
        if (storeLogoUrl != null) {
            ImageLoader.load(storeLogoUrl ,44,true)
                    .placeholder(R.color.transparent)
                    .error(R.color.transparent)
                    .into(storeLogo, new CircleTransform(storeLogoPlaceholder));
        } else {
            storeLogo.setImageDrawable(null);
        }
    }

    /**
     * Adapts the click listener signature to onActionClicked, which needs no view.
     */
    private void onPayClicked(View view) {
        onActionClicked();
    }

    /**
     * Sets only the failure flag and message; "is_pre_payment" is absent, so it reads as false.
     */
    public static Fragment newFailureInstance(String errorMessage) {
        Fragment fragment = new PaymentFragment();
        Bundle arg = new Bundle();
        arg.putInt("layoutIdArg", R.layout.order_f_payment);
        arg.putBoolean("payment_success", false);
        arg.putString("error_message", errorMessage);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * "payment_success" is left unset and reads as false, so the button falls through to the
     * pre-payment branch.
     */
    public static Fragment newPrePaymentInstance() {
        Fragment fragment = new PaymentFragment();
        Bundle arg = new Bundle();
        arg.putInt("layoutIdArg", R.layout.order_f_payment);
        arg.putBoolean("is_pre_payment", true);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Branches are checked in priority order: success, then pre-payment, then an existing error
     * message. bindViewModel replaces a null errorMessage with the default failure text, so a
     * failure built with a null message still reaches the last branch. When no branch matches, a
     * tap does nothing.
     */
    private void onActionClicked() {
        if (paymentSuccess) {
            Navigator.openScreen(
                    getActivity(),
                    AppScreen.HISTORY
            );
        } else if (isPrePayment) {
            getPresenter().startPrePayment();
        } else if (!TextUtils.isEmpty(this.errorMessage)) {
            Navigator.openPaymentResult(
                    requireActivity(),
                    viewModel.getOrderId(),
                    viewModel.orderRef.getId(),
                    false,
                    null,
                    true
            );
        }
    }

    /**
     * Every observer is tied to the view lifecycle owner, so updates stop when the view is
     * destroyed and are not delivered twice after the view is recreated.
     */
    private void bindViewModel() {
        viewModel.getFromLabel().observe(getViewLifecycleOwner(), this::setFromLabel);
        viewModel.getProfileAvatar().observe(getViewLifecycleOwner(), this::setProfileAvatar);

        viewModel.recipientName.observe(getViewLifecycleOwner(), this::setRecipientName);
        viewModel.storeAddress.observe(getViewLifecycleOwner(), storeAddress::setText);

        viewModel.orderNumber.observe(getViewLifecycleOwner(), orderNumber::setText);
        viewModel.previewPrice.observe(getViewLifecycleOwner(), previewPrice::setText);

        viewModel.expectingTime.observe(getViewLifecycleOwner(), this::setExpectingTimeText);

        viewModel.transTime.observe(getViewLifecycleOwner(), transTime::setText);

        viewModel.storeLogo.observe(getViewLifecycleOwner(), this::setStoreLogo);

        viewModel.maskedPan.observe(getViewLifecycleOwner(), maskedPan::setText);

        // The button reads "pay" only in pre-payment mode; every other mode shows the OK text.
        payButton.setText(isPrePayment ? R.string.pay : R.string.ok_button_text);
        payButton.setOnClickListener(this::onPayClicked);

        // Content is shown at once, without waiting for any LiveData value; the observers fill the
        // views as values arrive.
        stateSwitcher.showContent();

        if (isPrePayment) {
            statusLabel.setVisibility(View.GONE);
        } else {
            // Failed payment, or a successful one that still carries an error message
            if (!paymentSuccess || !TextUtils.isEmpty(errorMessage)) {
                // The default text is stored back into the field so that a later tap in
                // onActionClicked takes the error branch.
                if (errorMessage == null) errorMessage = getString(R.string.payment_failed);
                statusLabel.setText(R.string.status_failed_payment);
                errorDetails.setVisibility(View.VISIBLE);
                errorDetails.setText(errorMessage);

                ErrorLogger.log(TAG, "Payment error reason: " + errorMessage);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return TAG;
    }

    @Override
    protected void bindViews(View view) {
        previewPrice = findView(R.id.previewPaymentPrice);
        payButton = findView(R.id.payButton);
        errorLabel = findView(R.id.error_label);
        statusLabel = findView(R.id.payment_statusLabel);

        transIcon = findView(R.id.payment_transIcon);
        orderNumber = findView(R.id.payment_orderNumber);
        transTime = findView(R.id.payment_transTime);
        profileAvatar = findView(R.id.payment_profileAva);
        fromLabel = findView(R.id.payment_fromLabel);
        maskedPan = findView(R.id.payment_maskedPan);
        storeLogo = findView(R.id.payment_storeLogo);
        toLabel = findView(R.id.payment_toLabel);
        storeAddress = findView(R.id.payment_storeAddress);
        storeLogoPlaceholder = findView(R.id.payment_storeLogoPlaceholder);
        expectingTimeLabel = findView(R.id.order_details_label_expecting_time);
        expectingTimeContainer = findView(R.id.expecting_time);
        errorDetails = findView(R.id.error_details);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logEvent("mirotra.customer.payment.details");

        // The controller switches between the loading, content and error layouts with fade
        // animations; bindViewModel later calls showContent on it.
        stateSwitcher = new LoadingStateController.StateViewControllerBuilder()
                .loadingView(view.findViewById(R.id.loading_ui))
                .contentView(view.findViewById(R.id.content_ui))
                .errorView(view.findViewById(R.id.error_ui))
                .inAnimation(R.anim.new_fade_in)
                .outAnimation(R.anim.new_fade_out)
                .build();
        // Loads before the arguments are read; bindViewModel then shows the content.
        stateSwitcher.showLoading();

        requireActivity().setTitle(R.string.payment);

        // A missing key reads as false for the flags and as null for the message.
        Bundle arg = getArguments();

        if (arg != null) {
            paymentSuccess = arg.getBoolean("payment_success", false);
            isPrePayment = arg.getBoolean("is_pre_payment", false);
            errorMessage = arg.getString("error_message");
        }

        // The provider is scoped to the activity, so this fragment gets the same PaymentViewModel
        // instance as the activity and reads order data from it rather than creating it.
        viewModel = new ViewModelProvider(requireActivity()).get(PaymentViewModel.class);

        bindViewModel();
    }
}
