/*
 * Static wrapper over one private SharedPreferences file named by
 * DefaultManager.PREFERENCE_DEFAULT_MANAGER. It stores the network id, location, advertising id,
 * aliases and a first-init flag. The preferences object is opened on first use and cached in a
 * static field that every method shares. Getters return null for keys never written, and writes go
 * through apply.
 */
package com.garlalin.androidsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public final class PrefsStore {
    /**
     * Set by the first getPrefs call. Later calls ignore their context, so the first context's
     * preferences are used for the rest of the process.
     */
    private static SharedPreferences prefs = null;

    public static String getNetworkId(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("network_id", null);
    }

    public static void saveLocation(Context context, Location location) {
        prefs = getPrefs(context);

        SharedPreferences.Editor editor = prefs.edit();
        // Coordinates and fix time are stored as strings, with the time in milliseconds since the
        // epoch from Location.getTime. getLatitude and getLongitude return them as strings.
        editor.putString("lat", String.valueOf(location.getLatitude()));
        editor.putString("lon", String.valueOf(location.getLongitude()));
        editor.putString("loc_time", String.valueOf(location.getTime()));

        // apply updates memory immediately and writes to disk in the background, so a read right
        // after this already sees the new values.
        editor.apply();
    }
    
    public static void saveNetworkId(Context context, String networkId) {
        prefs = getPrefs(context);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("network_id", networkId);

        editor.apply();
    }

    public static void markFirstInitDone(Context context, boolean isFirstInitDone) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // isFirstInit returns true until this method has run once, and false afterwards.
        editor.putBoolean("is_first_init", false);
        editor.apply();
    }

    public static void saveAdvertisingId(Context context, String ifa) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_advertising_id", ifa);
        editor.apply();
    }

    public static boolean isFirstInit(Context context) {
        prefs = getPrefs(context);
        // Returns true when the key has never been written.
        return prefs.getBoolean("is_first_init", true);
    }

    public static String getAdvertisingId(Context context) {
        return getPrefs(context).getString("key_advertising_id", null);
    }

    public static void saveAliases(Context context, String aliases) {
        prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_aliases", aliases);
        editor.apply();
    }

    public static String getLatitude(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("lat", null);
    }

    public static String getLongitude(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("lon", null);
    }

    public static String getAliases(Context context) {
        prefs = getPrefs(context);
        return prefs.getString("key_aliases", null);
    }

    private static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(DefaultManager.PREFERENCE_DEFAULT_MANAGER, Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
