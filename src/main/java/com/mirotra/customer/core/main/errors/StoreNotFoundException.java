/*
 * Unchecked exception with a fixed message, so callers do not have to declare it.
 */
package com.mirotra.customer.core.main.errors;

/** The menu was asked for without a store. */
public class StoreNotFoundException extends RuntimeException {
    public StoreNotFoundException() {
        super("Store not found");
    }
}
