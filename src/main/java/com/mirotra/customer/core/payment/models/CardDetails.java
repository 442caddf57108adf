/*
 * Carries a card exactly as entered, all as strings, with no parsing or checks. Every field is
 * final, so an instance never changes after construction.
 */
package com.mirotra.customer.core.payment.models;

/** A payment card as the customer typed it in. */
public class CardDetails {
    public final String number;
    public final String expiryMonth;
    public final String expiryYear;
    public final String personName;
    public final String title;
    public final String address;
    public final String postal;
    public final String cvv;

    public CardDetails(String number, String expiryMonth, String expiryYear, String personName, String title,
                       String address, String postal, String cvv) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.personName = personName;
        this.title = title;
        this.address = address;
        this.postal = postal;
        this.cvv = cvv;
    }
}
