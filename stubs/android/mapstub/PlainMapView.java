// Stand-in for a map SDK's map view (Google Maps' MapView, Yandex MapKit's MapView), which can't be
// had here: a plain view that places markers by latitude/longitude over a grey field, pans with a
// finger, and reports the region it shows. No tiles, no renderer.
package mapstub;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public class PlainMapView extends FrameLayout {

    private double centerLatitude;
    private double centerLongitude;
    /** Degrees of latitude from the top edge to the bottom one; longitude takes the same per pixel. */
    private double latitudeSpan = 1;
    private boolean cameraSet;
    private LatLngBounds pendingBounds;
    private Runnable onCameraMoved;
    private float lastX;
    private float lastY;

    public PlainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xCF, 0xD8, 0xDC));
    }

    /** Shows the area around the centre; {@code latitudeSpan} degrees fit from top to bottom. */
    public void moveCamera(double latitude, double longitude, double latitudeSpan) {
        centerLatitude = latitude;
        centerLongitude = longitude;
        this.latitudeSpan = latitudeSpan;
        cameraSet = true;
        requestLayout();
        if (onCameraMoved != null) {
            onCameraMoved.run();
        }
    }

    /** Shows the whole area, once the view has its size. */
    public void moveCamera(LatLngBounds bounds) {
        pendingBounds = bounds;
        cameraSet = true;
        requestLayout();
    }

    public boolean isCameraSet() {
        return cameraSet;
    }

    public void setOnCameraMoveListener(Runnable listener) {
        onCameraMoved = listener;
    }

    /** Adds a marker with the title at the place; a tap on it runs {@code onClick}. */
    public View addMarker(String title, double latitude, double longitude, Runnable onClick) {
        TextView marker = new TextView(getContext());
        marker.setText(title);
        marker.setTextColor(Color.WHITE);
        marker.setBackgroundColor(Color.rgb(0xC6, 0x28, 0x28));
        marker.setTag(new LatLng(latitude, longitude));
        marker.setOnClickListener(v -> onClick.run());
        addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public void clear() {
        removeAllViews();
    }

    /** The region on screen, or null before the view has a size. */
    public VisibleRegion getVisibleRegion() {
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        double perPixel = latitudeSpan / getHeight();
        double halfWidth = perPixel * getWidth() / 2;
        LatLng nearLeft = new LatLng(centerLatitude - latitudeSpan / 2, centerLongitude - halfWidth);
        LatLng nearRight = new LatLng(centerLatitude - latitudeSpan / 2, centerLongitude + halfWidth);
        LatLng farLeft = new LatLng(centerLatitude + latitudeSpan / 2, centerLongitude - halfWidth);
        LatLng farRight = new LatLng(centerLatitude + latitudeSpan / 2, centerLongitude + halfWidth);
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Bounds wait here for a layout with a width; Google Maps' newLatLngBounds with padding
        // throws instead on a map not yet laid out.
        if (pendingBounds != null && getWidth() > 0) {
            centerLatitude = pendingBounds.getCenter().latitude;
            centerLongitude = pendingBounds.getCenter().longitude;
            latitudeSpan = Math.max(pendingBounds.northeast.latitude - pendingBounds.southwest.latitude,
                    (pendingBounds.northeast.longitude - pendingBounds.southwest.longitude) * getHeight() / getWidth()) * 1.2 + 0.01;
            pendingBounds = null;
        }
        // Degrees per pixel are the same at every latitude, a flat projection; Google Maps'
        // Mercator projection stretches latitude toward the poles.
        double perPixel = latitudeSpan / Math.max(1, getHeight());
        for (int i = 0; i < getChildCount(); i++) {
            View marker = getChildAt(i);
            LatLng place = (LatLng) marker.getTag();
            // Longitude is not wrapped at ±180 degrees, unlike Google Maps, whose world repeats
            // sideways.
            int x = (int) (getWidth() / 2 + (place.longitude - centerLongitude) / perPixel);
            int y = (int) (getHeight() / 2 - (place.latitude - centerLatitude) / perPixel);
            x -= marker.getMeasuredWidth() / 2;
            y -= marker.getMeasuredHeight() / 2;
            marker.layout(x, y, x + marker.getMeasuredWidth(), y + marker.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double perPixel = latitudeSpan / Math.max(1, getHeight());
            moveCamera(centerLatitude + (event.getY() - lastY) * perPixel,
                    centerLongitude - (event.getX() - lastX) * perPixel, latitudeSpan);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
