// Stand-in for the payment processor's card storage (a billing service that can't be had here): like
// any billing stand-in, it refuses to store a card.
package paymentprocessor;

import rx.Single;

public final class CardVault {

    private CardVault() {
    }

    /** Asks the processor to keep the card; the stand-in always refuses. */
    public static Single<String> storeCard(String number, String expiryMonth, String expiryYear, String cvv) {
        return Single.error(new IllegalStateException("The payment processor is not available, the card was not saved"));
    }
}
