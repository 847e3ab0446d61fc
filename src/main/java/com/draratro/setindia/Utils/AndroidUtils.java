/*
 * Stateless static helpers that read device facts through Android system services: the installed
 * version name, whether a network is connected, the freshest cached location, the country of a
 * coordinate, the device id and build strings. Nothing is cached between calls, so each result
 * reflects the moment of the call. A LatLng from getCurrentLocation can be fed into getCountryCode
 * as its latitude and longitude.
 */
package com.draratro.setindia.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AndroidUtils {

    /**
     * The versionName of the installed app, "" when the package cannot be read.
     */
    public static String getAppVersionNumber(Context context) {
        try {
            // Flags 0 asks for no extra package data, and the lookup is for the app's own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isNetworkOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, and isConnected is
        // false while a link is still being set up, so both cases read as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The newest last-known fix of the enabled providers, or (0.0, 0.0) when there is none.
     */
    public static LatLng getCurrentLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // Only enabled providers are asked; any of them may have no cached fix and return null,
        // which the check below skips.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            // The newest fix wins by its timestamp: with a GPS fix at time 1000 and a network fix
            // at 2000, the network one is kept.
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        if (newest == null) {
            return new LatLng(0.0, 0.0);
        }
        return new LatLng(newest.getLatitude(), newest.getLongitude());
    }

    /**
     * The country code of the place, in lower case like the SIM's, or "" when the Geocoder finds
     * none.
     */
    public static String getCountryCode(Context context, double latitude, double longitude) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            // One result is enough for a country; getFromLocation blocks on a lookup and throws
            // IOException when the service or network is unavailable.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                // Locale.ENGLISH keeps the lower-casing ASCII on any device language, so "IN"
                // becomes "in" even under a Turkish locale.
                return addresses.get(0).getCountryCode().toLowerCase(Locale.ENGLISH);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The device id, "" when the platform refuses it (Android 10 and later do for apps).
     */
    public static String getDeviceImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Without the READ_PHONE_STATE permission this throws SecurityException, caught below.
            return telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersionName() {
        return Build.VERSION.RELEASE;
    }
}
