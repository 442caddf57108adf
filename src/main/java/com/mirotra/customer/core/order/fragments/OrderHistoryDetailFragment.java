/*
 * Opens a past order on the order holder screen. The factory builds the holder's arguments for the
 * given order id and sets them on this subclass.
 */
package com.mirotra.customer.core.order.fragments;

import androidx.fragment.app.Fragment;

/** A history order's detail (the new history): the order screen of the placed order. */
public class OrderHistoryDetailFragment extends OrderHolderFragment {

    /**
     * Callers reach the factory through this field, and the private constructor keeps it the only
     * instance.
     */
    public static final Factory Companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public Fragment newInstance(String orderId) {
            OrderHistoryDetailFragment fragment = new OrderHistoryDetailFragment();
            fragment.setArguments(OrderHolderFragment.newInstance(orderId, null, 1, false, null, false).getArguments());
            return fragment;
        }
    }
}
