// Host stand-in (Robolectric): on a device, android.location.Geocoder asks the platform's
// geocoding service for the address of a point. This shadow answers from a small table of country
// bounding boxes instead: the first box holding the point gives one Address with its country code
// (upper case, as a real geocoder gives it) and name; a point in no box gives an empty list.
// Robolectric's own ShadowGeocoder is final, so this one replaces it rather than extending it.
package com.draratro.setindia.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowCountryGeocoder {

    // code, name, south, north, west, east (degrees; west and east are longitudes)
    private static final Object[][] COUNTRIES = {
        {"IN", "India", 6.5, 35.7, 68.1, 97.4},
        {"AE", "United Arab Emirates", 22.6, 26.1, 51.5, 56.4},
        {"GB", "United Kingdom", 49.9, 60.9, -8.7, 1.8},
        {"US", "United States", 24.4, 49.4, -125.0, -66.9},
        {"SG", "Singapore", 1.16, 1.48, 103.6, 104.1},
    };

    @Implementation
    protected static boolean isPresent() {
        // Always true here; on a device Geocoder.isPresent() is false when no geocoding service is
        // installed.
        return true;
    }

    /**
     * Out-of-range points fall in no box and give an empty list, where Android's Geocoder throws
     * IllegalArgumentException for latitudes outside -90..90 or longitudes outside -180..180.
     */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        for (Object[] country : COUNTRIES) {
            if (maxResults > 0
                    && latitude >= (Double) country[2] && latitude <= (Double) country[3]
                    && longitude >= (Double) country[4] && longitude <= (Double) country[5]) {
                Address address = new Address(Locale.getDefault());
                address.setCountryCode((String) country[0]);
                address.setCountryName((String) country[1]);
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                addresses.add(address);
                break;
            }
        }
        return addresses;
    }
}
