package com.mirotra.customer.core.common.views;

import android.view.View;
import android.view.ViewGroup;

import com.mirotra.customer.core.common.utils.StringResources;

/** Layout parameters set from code. */
public final class LayoutParamsFactory {

    private LayoutParamsFactory() {
    }

    /** Margins in dp on the view's own (margin) layout parameters. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(StringResources.dpToPx(left), StringResources.dpToPx(top), StringResources.dpToPx(right), StringResources.dpToPx(bottom));
        view.setLayoutParams(params);
    }
}
