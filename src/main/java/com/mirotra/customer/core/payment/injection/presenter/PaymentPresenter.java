/*
 * Drives the payment screen for one order. The constructor puts the order id into the view model.
 * load() then fills the view model from the order and the customer's profile. startPrePayment()
 * opens a payment at the server, hands it to PaymentProcessor, confirms a paid result with the
 * server and opens the result screen. Every failure ends in the failure fragment: an error from
 * any call, or an unpaid result. The view model's orderRef carries the opened payment between the
 * steps of startPrePayment.
 */
package com.mirotra.customer.core.payment.injection.presenter;

import com.mirotra.customer.core.base.activities.BaseActivity;
import com.mirotra.customer.core.common.helpers.DateFormatter;
import com.mirotra.customer.core.common.helpers.Navigator;
import com.mirotra.customer.core.common.network.ApiClient;
import com.mirotra.customer.core.common.network.ErrorMessages;
import com.mirotra.customer.core.order.network.dtos.OrderDto;
import com.mirotra.customer.core.payment.fragments.PaymentFragment;
import com.mirotra.customer.core.payment.models.PaymentInstrument;
import com.mirotra.customer.core.payment.models.PaymentViewModel;

import java.util.Date;

import paymentprocessor.PaymentProcessor;

/**
 * Pays one order: shows its data, opens a payment at the server, has the payment processor take
 * it, and shows the outcome.
 */
public class PaymentPresenter {

    private final BaseActivity activity;
    private final PaymentViewModel viewModel;
    private final PaymentInstrument instrument;
    private final ApiClient api;

    public PaymentPresenter(BaseActivity activity, PaymentViewModel viewModel, String orderId,
                            PaymentInstrument instrument, ApiClient api) {
        this.activity = activity;
        this.viewModel = viewModel;
        this.instrument = instrument;
        this.api = api;
        viewModel.setOrderId(orderId);
    }

    /** Fills the screen with the order and the paying customer. */
    public void load() {
        // The two requests run independently and may finish in either order. A failed order load
        // shows the failure fragment, while a failed profile load only blanks the payer.
        api.getOrder(viewModel.getOrderId()).subscribe(this::showOrder, this::showFailure);
        api.getProfile().subscribe(
                profile -> viewModel.setPayer(profile.firstName + " " + profile.lastName,
                        profile.image == null ? null : profile.image.imageId),
                error -> viewModel.setPayer(null, null));
    }

    private void showOrder(OrderDto order) {
        viewModel.recipientName.setValue(order.store.name);
        viewModel.storeAddress.setValue(order.store.address);
        viewModel.storeLogo.setValue(order.store.image);
        viewModel.orderNumber.setValue("#" + order.number);
        viewModel.previewPrice.setValue(DateFormatter.formatPrice(order.amount, order.store));
        viewModel.expectingTime.setValue(order.expectedTime == null ? null
                : DateFormatter.formatApproximateTime(order.expectedTime, order.expectedIntervalInMinutes));
        // The transaction time is the device clock at the moment the order arrives, not a time
        // taken from the server.
        viewModel.transTime.setValue(DateFormatter.formatTime(new Date(), true));
        viewModel.maskedPan.setValue(instrument.getDisplayName(activity));
    }

    /** Pays the order's amount through the processor. */
    public void startPrePayment() {
        api.createPayment(viewModel.getOrderId())
                .flatMap(payment -> {
                    // Stored before paying because the confirm call and the result screen read the
                    // payment id from orderRef, not from the processor's result.
                    viewModel.orderRef = payment;
                    // The amount charged is the one on the server's payment, not the order amount
                    // shown in previewPrice.
                    return PaymentProcessor.pay(payment.paymentId, payment.amount, instrument.getId());
                })
                .subscribe(result -> {
                    // Only a paid result goes on to the server confirmation; an unpaid one shows
                    // its own message unchanged.
                    if (result.paid) {
                        api.confirmPayment(viewModel.getOrderId(), viewModel.orderRef.getId()).subscribe(
                                paid -> Navigator.openPaymentResult(activity, viewModel.getOrderId(),
                                        viewModel.orderRef.getId(), true, null, true),
                                this::showFailure);
                    } else {
                        showFailure(result.message);
                    }
                }, this::showFailure);
    }

    private void showFailure(Throwable error) {
        // Turns any error into display text through ErrorMessages, so thrown errors and unpaid
        // results end in the same fragment.
        showFailure(ErrorMessages.getErrorMessage(error, activity).getMessage());
    }

    private void showFailure(String message) {
        activity.showFragment(PaymentFragment.newFailureInstance(message), "PaymentFailure", false);
    }
}
