// Stand-in for the online payment processor (Geidea's payment SDK, a billing service that can't be
// had here): like any billing stand-in it answers every payment "not paid"; only a test's own call to
// approveNextPayment() makes the next one go through.
package paymentprocessor;

import java.math.BigDecimal;

import rx.Single;

public final class PaymentProcessor {

    private static boolean approveNext;

    private PaymentProcessor() {
    }

    /** The processor's answer: paid with its reference, or not paid with its reason. */
    public static final class Result {
        public final boolean paid;
        public final String reference;
        public final String message;

        Result(boolean paid, String reference, String message) {
            this.paid = paid;
            this.reference = reference;
            this.message = message;
        }
    }

    /** For tests only: the next payment is taken. */
    public static void approveNextPayment() {
        approveNext = true;
    }

    /** Asks the processor to take the amount for the payment with the instrument. */
    public static Single<Result> pay(String paymentId, BigDecimal amount, String instrumentId) {
        boolean paid = approveNext;
        approveNext = false;
        return Single.just(paid ? new Result(true, "processor-" + paymentId, null)
                : new Result(false, null, "The payment processor declined the payment"));
    }
}
