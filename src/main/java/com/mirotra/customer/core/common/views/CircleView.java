/*
 * Draws a circle in the primary color, stroked while unchecked and filled while checked.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;

/** A round tick: a ring, filled while checked. */
public class CircleView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The stroke is 4 raw pixels, not dp, so the ring looks thinner on denser screens.
        paint.setStrokeWidth(4);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // invalidate schedules onDraw, which picks the paint style from checked.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        // Insets the radius by 4 px so the stroke, centered on the radius, stays inside the view;
        // a 40×30 view gets radius 11 centered at (20, 15).
        float radius = Math.min(getWidth(), getHeight()) / 2f - 4;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
