package com.mirotra.customer.core.common.helpers;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mirotra.customer.core.common.application.Application;

/** Drawables of the app's resources. */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    /** The drawable tinted with the colour resource; a copy, so other users keep their colour. */
    public static Drawable getTintedDrawable(int drawableRes, int colorRes) {
        Application context = Application.getInstance();
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
