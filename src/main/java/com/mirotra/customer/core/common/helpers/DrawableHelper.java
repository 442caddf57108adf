package com.mirotra.customer.core.common.helpers;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mirotra.customer.core.common.application.Application;

/** The app's drawables, tinted. */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    public static Drawable getDrawable(int drawableRes, android.content.res.Resources.Theme theme) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(Application.getInstance().getResources(), drawableRes, theme);
    }

    /** A copy of the drawable tinted with the colour resource, so other users keep their colours. */
    public static Drawable getTintedDrawable(int drawableRes, int colorRes) {
        Application context = Application.getInstance();
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
