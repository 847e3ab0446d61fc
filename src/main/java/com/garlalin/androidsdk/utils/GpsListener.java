/*
 * Receives fixes from the GPS provider on behalf of a LocationFinder, whose fields it reads
 * directly. The first fix ends the search: it cancels the 20-second timeout timer, passes the fix
 * to the finder's callback, and unregisters both this listener and the network one so neither
 * provider keeps reporting.
 */
package com.garlalin.androidsdk.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsListener implements LocationListener{
    private LocationFinder finder;

    GpsListener(LocationFinder locationFinder) {
        this.finder = locationFinder;
    }

    @Override
    public final void onLocationChanged(Location location) {
        this.finder.timer.cancel();
        this.finder.callback.onLocation(location);
        this.finder.locationManager.removeUpdates(this);
        this.finder.locationManager.removeUpdates(this.finder.networkListener);
    }

    @Override
    public final void onProviderDisabled(String s) {
    }

    @Override
    public final void onProviderEnabled(String s) {
    }

    @Override
    public final void onStatusChanged(String s, int status, Bundle extra) {
    }
}
