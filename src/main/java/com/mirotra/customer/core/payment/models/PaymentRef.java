/*
 * Holds the server's payment record for an order. As an Identifiable its id is the payment id,
 * which PaymentPresenter sends when confirming.
 */
package com.mirotra.customer.core.payment.models;

import com.mirotra.customer.core.common.models.Identifiable;

import java.math.BigDecimal;

/** A payment the server opened for an order. */
public class PaymentRef implements Identifiable {
    public String paymentId;
    public String orderId;
    public BigDecimal amount;

    @Override
    public String getId() {
        return paymentId;
    }
}
