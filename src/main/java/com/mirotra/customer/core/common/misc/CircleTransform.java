/*
 * Turns a bitmap into a square one with a circular picture. An optional placeholder view is hidden
 * as soon as a picture is transformed.
 */
package com.mirotra.customer.core.common.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

/** Crops a loaded picture to a circle and hides the placeholder letter shown until it came. */
public class CircleTransform {

    private final TextView placeholder;

    public CircleTransform(TextView placeholder) {
        this.placeholder = placeholder;
    }

    public Bitmap transform(Bitmap source) {
        // The side is the shorter edge. The shader maps the source from its top-left corner, so a
        // 200×300 picture keeps its top 200×200 part.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Outside the circle the ARGB_8888 result stays transparent.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        if (placeholder != null) {
            placeholder.setVisibility(View.GONE);
        }
        return result;
    }
}
