package com.mirotra.customer.core.order.fragments;

import com.mirotra.customer.core.base.fragments.BaseFragment;

/**
 * The table editor over the floor plan; leaving it refreshes the floor plan's reservation date
 * (OrderHolderFragment.handleBackPress).
 */
public class EditTableFragment extends BaseFragment {
}
