/*
 * Only the position is passed, so the receiver maps it to its own item.
 */
package com.mirotra.customer.core.common.adapters;

/** Receives taps on a promo row by its adapter position. */
public interface PromoClickListener {
    void onPromoClick(int position);
}
