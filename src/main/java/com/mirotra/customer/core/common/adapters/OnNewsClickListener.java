/*
 * Only the position is passed, so the receiver maps it to its own item.
 */
package com.mirotra.customer.core.common.adapters;

/** Receives taps on a news row by its adapter position. */
public interface OnNewsClickListener {
    void onNewsClick(int position);
}
