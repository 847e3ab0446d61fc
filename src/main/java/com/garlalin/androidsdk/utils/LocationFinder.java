/*
 * Obtains one device location and hands it to a LocationCallback. The location comes either from
 * the first live update or, after 20 seconds, from the newest last known fix. requestLocation
 * registers GpsListener and NetworkListener for the enabled providers and starts a Timer.
 * Whichever fires first, a listener with a fresh fix or LocationTimeoutTask, cancels the timer and
 * unregisters the listeners. The fields are package-private because both listener classes read and
 * change them directly.
 */
package com.garlalin.androidsdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;
import java.util.TimerTask;

public final class LocationFinder {
    public static abstract class LocationCallback {
        public abstract void onLocation(Location location);
    }

    /**
     * On timeout, takes the enabled providers' last known locations and passes on the newer of two
     * by getTime, the only one present, or null when neither exists, so the callback still runs
     * once.
     */
    final class LocationTimeoutTask extends TimerTask {
        private LocationFinder finder;

        LocationTimeoutTask() {
            this.finder = LocationFinder.this;
        }

        @Override
        public final void run() {
            // Ends the timer's thread once this last task has run.
            this.finder.timer.cancel();
            this.finder.locationManager.removeUpdates(this.finder.gpsListener);
            this.finder.locationManager.removeUpdates(this.finder.networkListener);

            Location gpsLocation = !finder.gpsEnabled ? null : finder.locationManager.getLastKnownLocation("gps");
            Location networkLocation = !finder.networkEnabled ? null : finder.locationManager.getLastKnownLocation("network");

            if (gpsLocation != null && networkLocation != null) {
                // Equal times favour the network fix, e.g. both at 1000 ms gives networkLocation.
                if (gpsLocation.getTime() > networkLocation.getTime()) {
                    this.finder.callback.onLocation(gpsLocation);
                } else {
                    this.finder.callback.onLocation(networkLocation);
                }
            } else if (gpsLocation != null) {
                this.finder.callback.onLocation(gpsLocation);
            } else if (networkLocation != null) {
                this.finder.callback.onLocation(networkLocation);
            } else {
                this.finder.callback.onLocation(null);
            }
        }
    }
    LocationListener gpsListener;
    boolean gpsEnabled;
    LocationCallback callback;
    Timer timer;
    LocationListener networkListener;
    boolean networkEnabled;
    LocationManager locationManager;

    public LocationFinder() {
        this.gpsEnabled = false;
        this.networkEnabled = false;
        this.gpsListener = new GpsListener(this);
        this.networkListener = new NetworkListener(this);
    }

    public final boolean requestLocation(Context context, LocationCallback locationCallback){
        boolean requestStarted = false;
        this.callback = locationCallback;
        if (this.locationManager == null) {
            this.locationManager = (LocationManager) context.getSystemService("location");
        }
        try {
            // If the check throws, the flag keeps its previous value, which is false for a new
            // instance.
            this.gpsEnabled = this.locationManager.isProviderEnabled("gps");
        } catch (Exception e) {
        }
        try {
            this.networkEnabled = this.locationManager.isProviderEnabled("network");
        } catch (Exception e2) {
        }
        // With neither provider enabled, no listener or timer is started, the method returns false
        // and the callback is never called.
        if (this.gpsEnabled || this.networkEnabled) {
            if (this.gpsEnabled) {
                // Zero minimum time and distance ask for updates as often as the provider can give
                // them; the first one ends the search.
                this.locationManager.requestLocationUpdates("gps", 0, 0.0f, this.gpsListener);
            }
            if (this.networkEnabled) {
                this.locationManager.requestLocationUpdates("network", 0, 0.0f, this.networkListener);
            }
            this.timer = new Timer();
            this.timer.schedule(new LocationTimeoutTask(), 20000);
            requestStarted = true;
        }
        return requestStarted;
    }
}
