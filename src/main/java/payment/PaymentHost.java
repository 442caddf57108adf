/*
 * Contract for an activity that exposes its payment presenter to the code it hosts.
 */
package payment;

import com.mirotra.customer.core.payment.injection.presenter.PaymentPresenter;

/** The activity that pays an order. */
public interface PaymentHost {
    PaymentPresenter getPaymentPresenter();
}
