/*
 * StoreField lists the store fields a search can name, each tied to the string the API uses for
 * it.
 */
package com.mirotra.customer.core.store.entity;

/** The store fields a search filters or sorts by, with their names in the API. */
public enum StoreField {
    ID("id"),
    TENANT_ID("tenantId"),
    SERVICE_TYPES("serviceTypes"),
    DISTANCE("distance");

    /**
     * The name the API knows this field by, such as "serviceTypes" for SERVICE_TYPES.
     */
    public final String selectorValue;

    StoreField(String selectorValue) {
        this.selectorValue = selectorValue;
    }
}
