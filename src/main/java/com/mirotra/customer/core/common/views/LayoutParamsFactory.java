/*
 * Builds frame layout params and applies margins from dp values in code.
 */
package com.mirotra.customer.core.common.views;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mirotra.customer.core.common.utils.StringResources;

/** Layout parameters set from code. */
public final class LayoutParamsFactory {

    private LayoutParamsFactory() {
    }

    /** Frame layout parameters of the size in dp. */
    public static FrameLayout.LayoutParams createFrame(int widthDp, float heightDp) {
        // Uses the system display density and truncates to whole pixels; setMargins instead rounds
        // through StringResources.
        float density = Resources.getSystem().getDisplayMetrics().density;
        return new FrameLayout.LayoutParams((int) (widthDp * density), (int) (heightDp * density));
    }

    /** Margins in dp on the view's own (margin) layout parameters. */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // The view must already have margin layout params; otherwise the cast fails, or a null
        // fails.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(StringResources.dpToPx(left), StringResources.dpToPx(top), StringResources.dpToPx(right), StringResources.dpToPx(bottom));
        // Setting the params back makes the view request a new layout with the margins.
        view.setLayoutParams(params);
    }
}
