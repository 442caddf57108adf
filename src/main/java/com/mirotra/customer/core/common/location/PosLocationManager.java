/*
 * Wraps the system LocationManager in an Rx stream: live device fixes and the last known fix are
 * pushed into one PublishSubject, which the map location sources built here subscribe to. Updates
 * start at most once per instance and only after fine-location permission is granted. Without the
 * permission the activity may be asked for it, but updates begin only when startLocationUpdates is
 * called again. The last location is recorded only from fixes that pass through an active location
 * source.
 */
package com.mirotra.customer.core.common.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.LocationSource;
import com.mirotra.customer.core.common.RequestCodes;
import com.mirotra.customer.core.common.misc.PosLocation;

import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

/** The device's location, from Android's own LocationManager. */
public class PosLocationManager {

    private final Context context;
    /**
     * A PublishSubject replays nothing, so only subscribers present at the moment of a fix receive
     * it.
     */
    private final PublishSubject<Location> fixes = PublishSubject.create();
    /**
     * Registered with the system, and forwards each fix into the subject on the main looper.
     */
    private final LocationListener deviceListener = fixes::onNext;
    private PosLocation lastLocation;
    /**
     * Once set, later calls are ignored, even with another accuracy, so the first provider stays
     * in place.
     */
    private boolean started;

    public PosLocationManager(Context context) {
        // Keeping the application context means this manager never holds on to the activity it was
        // made from.
        this.context = context.getApplicationContext();
    }

    public boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts the device's updates once the permission is there; without it, asks for it when
     * {@code requestPermission} is set (the answer comes as LOCATION_PERMISSION_REQUEST). A high
     * accuracy takes GPS fixes, else the network's.
     */
    public void startLocationUpdates(Activity activity, boolean requestPermission, boolean highAccuracy) {
        if (!hasLocationPermission()) {
            if (requestPermission) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        RequestCodes.LOCATION_PERMISSION_REQUEST);
            }
            return;
        }
        if (started) {
            return;
        }
        started = true;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Asks for a fix at most every 10 seconds, and only after a move of at least 50 metres.
        locationManager.requestLocationUpdates(provider, 10000, 50, deviceListener, Looper.getMainLooper());
        // Emits the provider's cached fix at once, so listeners need not wait for the first live
        // one. It can be null on a fresh provider.
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            fixes.onNext(lastKnown);
        }
    }

    /** The last place a location source reported, or null. */
    public PosLocation getLastLocation() {
        return lastLocation;
    }

    /**
     * A map-SDK location source over the device's fixes. Activating it starts the updates through
     * the activity (asking for the permission if missing); each fix it passes on is also kept, made
     * by {@code factory}, as the last location.
     */
    public LocationSource createLocationSource(Activity activity, Func1<Location, PosLocation> factory) {
        return new LocationSource() {
            private Subscription subscription;

            @Override
            public void activate(@NonNull OnLocationChangedListener listener) {
                // Drops any earlier subscription, so activating twice never leaves two listeners.
                deactivate();
                subscription = fixes.subscribe(fix -> {
                    lastLocation = factory.call(fix);
                    listener.onLocationChanged(fix);
                });
                // Subscribing before starting lets the cached fix emitted at start reach this
                // listener. On later activations the updates are already running and no cached fix
                // is sent again.
                startLocationUpdates(activity, true, true);
            }

            @Override
            public void deactivate() {
                if (subscription != null) {
                    subscription.unsubscribe();
                    subscription = null;
                }
            }
        };
    }
}
