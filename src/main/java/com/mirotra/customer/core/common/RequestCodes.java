package com.mirotra.customer.core.common;

/** Request codes of the screens started for a result and of permission requests. */
public final class RequestCodes {
    public static final int SEARCH_FILTER_REQUEST = 101;
    public static final int CHOOSE_LOCATION_REQUEST = 102;
    public static final int EDIT_LOCATION_REQUEST = 103;
    public static final int LOCATION_PERMISSION_REQUEST = 104;

    private RequestCodes() {
    }
}
