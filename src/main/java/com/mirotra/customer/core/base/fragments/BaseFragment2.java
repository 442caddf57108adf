package com.mirotra.customer.core.base.fragments;

/** A {@link BaseFragment} that hosts child screens. */
public class BaseFragment2 extends BaseFragment {
}
