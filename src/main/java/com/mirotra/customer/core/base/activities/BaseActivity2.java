package com.mirotra.customer.core.base.activities;

/** A {@link BaseActivity} with the screen-level controls that screens reach through their base fragment. */
public class BaseActivity2 extends BaseActivity {
}
