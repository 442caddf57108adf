package com.mirotra.customer.core.store.misc;

/** What the add-address screen is opened with from the order; a new address starts empty. */
public class AddNewAddressParams {
}
