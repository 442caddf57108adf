/*
 * An OrderHolderFragment whose Factory gives it the same arguments OrderHolderFragment.newInstance
 * builds for an order id, so it opens the order screen of an already placed order.
 */
package com.mirotra.customer.core.history.fragments;

import androidx.fragment.app.Fragment;

import com.mirotra.customer.core.order.fragments.OrderHolderFragment;

/** A history order's detail (the old history): the order screen of the placed order. */
public class HistoryOrderDetailFragment extends OrderHolderFragment {

    /**
     * The only Factory instance, since the Factory constructor is private.
     */
    public static final Factory Companion = new Factory();

    public static final class Factory {
        private Factory() {
        }

        public Fragment newInstance(String orderId) {
            HistoryOrderDetailFragment fragment = new HistoryOrderDetailFragment();
            // A throwaway OrderHolderFragment is built only to borrow its argument bundle; the
            // other values passed with orderId are used as they stand.
            fragment.setArguments(OrderHolderFragment.newInstance(orderId, null, 1, false, null, false).getArguments());
            return fragment;
        }
    }
}
