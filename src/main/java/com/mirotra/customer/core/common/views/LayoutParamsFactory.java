package com.mirotra.customer.core.common.views;

import android.content.res.Resources;
import android.widget.FrameLayout;

public final class LayoutParamsFactory {

    private LayoutParamsFactory() {
    }

    /** Frame layout parameters of the size in dp. */
    public static FrameLayout.LayoutParams createFrame(int widthDp, float heightDp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density));
    }
}
