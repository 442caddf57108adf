/*
 * Distinct integer codes, one for each screen started for a result and each permission asked for,
 * so a result or permission callback can tell which request it answers. Reusing a value would make
 * two requests indistinguishable. The private constructor keeps the class from being instantiated.
 */
package com.mirotra.customer.core.common;

/** Request codes of the screens started for a result and of permission requests. */
public final class RequestCodes {

    public static final int REQUEST_ADD_ADDRESS = 101;
    public static final int REQUEST_EDIT_ADDRESS = 102;
    public static final int EDIT_PROFILE = 103;
    public static final int TAKE_PHOTO = 104;
    public static final int PICK_PHOTO = 105;
    public static final int CROP_PHOTO = 106;
    public static final int READ_STORAGE_PERMISSION = 107;
    public static final int CONTACT_DETAILS = 108;
    public static final int ADD_CONTACT = 109;
    public static final int SEARCH_FILTER_REQUEST = 110;
    public static final int CHOOSE_LOCATION_REQUEST = 111;
    public static final int EDIT_LOCATION_REQUEST = 112;
    public static final int LOCATION_PERMISSION_REQUEST = 113;
    public static final int LOGIN_REQUEST = 114;
    public static final int ADDRESS_REQUEST = 115;
    public static final int PAYMENT_REQUEST = 116;

    private RequestCodes() {
    }
}
