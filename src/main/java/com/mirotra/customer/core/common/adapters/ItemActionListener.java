/*
 * Takes the adapter position of the row whose actions were requested.
 */
package com.mirotra.customer.core.common.adapters;

/** A list row asks for its actions. */
public interface ItemActionListener {
    void onItemActionRequested(int position);
}
