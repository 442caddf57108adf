/*
 * Lets code handle any object by its string id alone.
 */
package com.mirotra.customer.core.common.models;

/** Something with an id. */
public interface Identifiable {
    String getId();
}
