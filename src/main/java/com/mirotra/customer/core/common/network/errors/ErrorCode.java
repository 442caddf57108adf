/*
 * The names must match the server's code strings exactly, since hasError compares them with
 * equals.
 */
package com.mirotra.customer.core.common.network.errors;

/** Error codes the customer API puts in the {@code code} field of a failed answer. */
public enum ErrorCode {
    CONTACT_NOT_VERIFIED,
    INVALID_ORDER_STATUS,
    STORE_CLOSED
}
