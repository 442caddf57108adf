package com.mirotra.customer.core.common;

/** Request codes of the screens started for a result. */
public final class RequestCodes {

    public static final int REQUEST_ADD_ADDRESS = 101;
    public static final int REQUEST_EDIT_ADDRESS = 102;

    private RequestCodes() {
    }
}
