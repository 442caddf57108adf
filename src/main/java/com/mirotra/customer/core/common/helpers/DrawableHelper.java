/*
 * Fetches drawables through the Application instance's resources and resolves theme attributes to
 * resource ids. Only resolveResourceId takes a caller's Context; the others need no Activity.
 */
package com.mirotra.customer.core.common.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mirotra.customer.core.common.application.Application;

/** The app's drawables, tinted. */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    public static Drawable getDrawable(int drawableRes, android.content.res.Resources.Theme theme) {
        // With a null theme, theme attributes the drawable refers to are not resolved.
        return androidx.core.content.res.ResourcesCompat.getDrawable(Application.getInstance().getResources(), drawableRes, theme);
    }

    /** A copy of the drawable tinted with the colour resource, so other users keep their colours. */
    /** The resource the theme attribute points at. */
    public static int resolveResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true flag follows references to the final resource; an attribute that does not
        // resolve leaves resourceId at 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    public static Drawable getTintedDrawable(int drawableRes, int colorRes) {
        Application context = Application.getInstance();
        // mutate gives this drawable its own state, so the tint set below does not reach other
        // drawables loaded from the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes)).mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorRes));
        return drawable;
    }
}
