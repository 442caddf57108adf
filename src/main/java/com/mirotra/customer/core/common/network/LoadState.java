/*
 * Models a load's status as two shared constants plus a fresh instance for each failure.
 */
package com.mirotra.customer.core.common.network;

/** The state of a paged load: loading, loaded, or failed with a message. */
public class LoadState {

    public static final LoadState LOADING = new LoadState(null);
    public static final LoadState LOADED = new LoadState(null);

    public final String message;

    private LoadState(String message) {
        this.message = message;
    }

    public static LoadState error(String message) {
        return new LoadState(message);
    }

    public boolean isError() {
        // Compares identity, not message: LOADING and LOADED both hold null, and error(null) still
        // counts as an error.
        return this != LOADING && this != LOADED;
    }
}
