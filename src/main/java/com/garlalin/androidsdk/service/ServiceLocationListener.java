/*
 * Receives location fixes from LocationFinder and saves each non-null one to shared preferences
 * through the service's application context. A null fix is dropped.
 */
package com.garlalin.androidsdk.service;

import android.location.Location;

import com.garlalin.androidsdk.utils.LocationFinder;
import com.garlalin.androidsdk.utils.PrefsStore;

final class ServiceLocationListener extends LocationFinder.LocationCallback {

    private ZedoAdServingService service;

    ServiceLocationListener(ZedoAdServingService service) {
        this.service = service;
    }

    @Override
    public void onLocation(Location location) {
        if (location == null) return;
        PrefsStore.saveLocation(service.getApplicationContext(), location);
    }
}
