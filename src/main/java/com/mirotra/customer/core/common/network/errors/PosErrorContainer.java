/*
 * Carries a failed API answer as an unchecked exception, so it can leave a Callable and reach
 * onError.
 */
package com.mirotra.customer.core.common.network.errors;

/**
 * A failed answer of the customer API: the HTTP status, the server's message and its error code.
 */
public class PosErrorContainer extends RuntimeException {

    public final int status;
    public final String code;

    public PosErrorContainer(int status, String message, String code) {
        super(message);
        this.status = status;
        this.code = code;
    }

    /** The server asks to repeat the request once the customer has proved to be a person. */
    public boolean isRetryable() {
        return status == 429;
    }

    public boolean hasError(ErrorCode errorCode) {
        // Matches the enum name case-sensitively; a null code matches no ErrorCode.
        return errorCode.name().equals(code);
    }
}
