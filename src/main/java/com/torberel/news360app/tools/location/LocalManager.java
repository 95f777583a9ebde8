/*
 * Finds the device position through the platform LocationManager for the whole process.
 * detectCurrentPosition either reports a cached provider fix at once, or registers one listener
 * with every enabled provider on the main looper. The first fix, or the loss of every provider,
 * unregisters that listener and passes a LocationParams to a snapshot of the listeners. Successful
 * results are kept as the last detected location; error results carry zero coordinates and are not
 * kept.
 */
package com.torberel.news360app.tools.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device position through the network and GPS providers and hands it to the
 * listeners; the first fix of any enabled provider wins and ends the updates.
 */
public class LocalManager {

    public interface OnLocationDetectedListener {
        void onLocationDetected(LocationParams params);
    }

    /**
     * Coordinates in degrees, as the platform gives them. When isError is true both are 0 and
     * carry no meaning.
     */
    public static class LocationParams {
        public final double latitude;
        public final double longitude;
        public final boolean isError;

        LocationParams(double latitude, double longitude, boolean isError) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.isError = isError;
        }
    }

    /**
     * The order matters: network is tried before GPS both for the last known fix and for the
     * availability check.
     */
    private static final String[] PROVIDERS = {LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER};

    private static LocalManager instance;

    private final LocationManager locationManager;
    private final List<OnLocationDetectedListener> listeners = new ArrayList<OnLocationDetectedListener>();
    private LocationParams lastDetectedLocation;
    /**
     * True while locationListener is registered with the platform. removeUpdates checks it so that
     * it unregisters only once.
     */
    private boolean isUpdating;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Updates are removed before notifying, so a listener that calls detectCurrentPosition
            // again starts a fresh registration.
            removeUpdates();
            onDetected(new LocationParams(location.getLatitude(), location.getLongitude(), false));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // An error is sent only when no provider is left. If GPS turns off while network stays
            // on, the request keeps waiting.
            if (isUpdating && !isLocationServicesAvailable()) {
                removeUpdates();
                onDetected(new LocationParams(0, 0, true));
            }
        }
    };

    private LocalManager(Context context) {
        // Uses the application context, so the singleton does not keep an activity alive.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocalManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalManager(context);
        }
        return instance;
    }

    public boolean isLocationServicesAvailable() {
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    public void addListener(OnLocationDetectedListener listener) {
        if (!listeners.contains(listener)) {
            // Adding the same listener twice has no effect.
            listeners.add(listener);
        }
    }

    public void removeListener(OnLocationDetectedListener listener) {
        listeners.remove(listener);
    }

    public LocationParams getLastDetectedLocation() {
        return lastDetectedLocation;
    }

    /**
     * With useLastKnown a position the providers already know is reported at once; otherwise, or
     * when none is known, a new fix is requested. Without an enabled provider the listeners get
     * an error.
     */
    @SuppressLint("MissingPermission")
    public void detectCurrentPosition(boolean useLastKnown) {
        if (useLastKnown) {
            for (String provider : PROVIDERS) {
                // A cached fix from a disabled provider is skipped. The first enabled provider
                // with a fix wins, and no updates are requested.
                Location location = locationManager.isProviderEnabled(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (location != null) {
                    onDetected(new LocationParams(location.getLatitude(), location.getLongitude(), false));
                    return;
                }
            }
        }

        // Clears any earlier request first, so the listener is never registered twice and
        // isUpdating is false before the loop below sets it.
        removeUpdates();
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Zero minimum time and distance ask for fixes as soon as possible. Callbacks
                // arrive on the main thread whichever thread calls this.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
                isUpdating = true;
            }
        }

        // No provider is enabled, so the listeners get an error right away, on the calling thread.
        if (!isUpdating) {
            onDetected(new LocationParams(0, 0, true));
        }
    }

    public void removeUpdates() {
        if (isUpdating) {
            locationManager.removeUpdates(locationListener);
            isUpdating = false;
        }
    }

    private void onDetected(LocationParams params) {
        if (!params.isError) {
            lastDetectedLocation = params;
        }
        // Loops over a copy, so a listener can remove itself inside its own callback.
        for (OnLocationDetectedListener listener : new ArrayList<OnLocationDetectedListener>(listeners)) {
            listener.onLocationDetected(params);
        }
    }
}
