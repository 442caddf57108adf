/*
 * Maps a numeric payment processor code to a type. fromRawValue falls back to DISABLED_PROCESSOR
 * for any unknown code, so 5 gives the same result as 0.
 */
package com.mirotra.customer.core.common.models;

/** The processor that takes an online payment. */
public enum PaymentProcessorType {
    DISABLED_PROCESSOR(0), GEIDEA(1);

    public final int rawValue;

    PaymentProcessorType(int rawValue) {
        this.rawValue = rawValue;
    }

    public static PaymentProcessorType fromRawValue(int rawValue) {
        for (PaymentProcessorType type : values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        return DISABLED_PROCESSOR;
    }
}
