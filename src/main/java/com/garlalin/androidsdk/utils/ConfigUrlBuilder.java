/*
 * Builds the HTTPS address of a JSON config file from values stored in a per-alias
 * SharedPreferences file and from a snapshot of the device. buildConfigUrl reads the stored c, d
 * and s strings and puts n, c and d on the query. It then packs device facts into one ct parameter
 * made of key:value pairs, each ending with a caret, and adds s last when present. Network,
 * location and carrier facts appear only when the device can supply them, so the set of keys in ct
 * varies from call to call.
 */
package com.garlalin.androidsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import com.garlalin.androidsdk.data.model.AdUtils;

public class ConfigUrlBuilder {
    public static String buildConfigUrl(Context context, String alias) {
        String deviceType;

        // The preferences file is named by the alias argument, so each alias keeps its own c, d
        // and s; a missing key reads as null.
        SharedPreferences sharedPreferences = context.getSharedPreferences(alias, Context.MODE_PRIVATE);
        String c = sharedPreferences.getString("c", null);
        String d = sharedPreferences.getString("d", null);
        String s = sharedPreferences.getString("s", null);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https").authority("config.adnetwork.example").appendPath("asw").appendPath("fns.json").appendQueryParameter("n", PrefsStore.getNetworkId(context)).appendQueryParameter("c", c).appendQueryParameter("d", d);
        StringBuilder ct = new StringBuilder();
        ct.append("mnf:" + Build.MANUFACTURER + "^");
        ct.append("mdn:" + Build.MODEL + "^");
        // mdn and mdu both carry Build.MODEL.
        ct.append("mdu:" + Build.MODEL + "^");
        // A large or xlarge screen is reported as Tablet.
        boolean btablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (btablet) {
            deviceType = "Tablet";
        } else {
            deviceType = "SmartPhone";
        }
        ct.append("typ:" + deviceType + "^");

        boolean isMobile = false;
        NetworkInfo networkInfo = AdUtils.getActiveNetworkInfo(context);
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobile = true;
            }
        }

        // The con field has three outcomes: a generation label on a connected mobile network,
        // "wifi" on a connected Wi-Fi network, and no con key at all otherwise.
        if (isMobile) {
            StringBuilder con = new StringBuilder("con:");
            String generation;
            // Maps the radio technology to a generation label, e.g. NETWORK_TYPE_HSPAP gives
            // "con:3G^"; any type not listed here falls to "Unknown".
            switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT :
                case TelephonyManager.NETWORK_TYPE_CDMA :
                case TelephonyManager.NETWORK_TYPE_EDGE :
                case TelephonyManager.NETWORK_TYPE_IDEN :
                case TelephonyManager.NETWORK_TYPE_GPRS :
                    generation = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD :
                case TelephonyManager.NETWORK_TYPE_EVDO_0 :
                case TelephonyManager.NETWORK_TYPE_EVDO_A :
                case TelephonyManager.NETWORK_TYPE_EVDO_B :
                case TelephonyManager.NETWORK_TYPE_HSPA :
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    generation = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    generation = "4G";
                    break;
                default:
                    generation = "Unknown";
                    break;
            }
            ct.append(con.append(generation).append("^").toString());
        } else {
            // Reaching this branch means there was no connected mobile network, and only a
            // connected Wi-Fi network adds a con key.
            NetworkInfo networkInfo2 = AdUtils.getActiveNetworkInfo(context);
            boolean isWifi = false;
            if (networkInfo2 != null && networkInfo2.isConnected()) {
                if (networkInfo2.getType() == ConnectivityManager.TYPE_WIFI) {
                    isWifi = true;
                }
            }

            if (isWifi) {
                ct.append("con:wifi^");
            }
        }

        ct.append("osn:Android^");
        ct.append("vsn:" + Build.VERSION.RELEASE + "^");
        ct.append("osv:" + Build.VERSION.SDK_INT + "^");
        String latitude = PrefsStore.getLatitude(context);
        String longitude = PrefsStore.getLongitude(context);
        // Location is sent only as a pair: if either stored coordinate is empty, neither lat nor
        // long is added.
        if (!(TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude))) {
            ct.append("lat:" + latitude + "^");
            ct.append("long:" + longitude + "^");
        }

        // Country comes from the resources' locale, while lng below comes from the JVM default
        // locale, so the two can differ.
        ct.append("cn:" + context.getResources().getConfiguration().locale.getCountry() + "^");
        if (!TextUtils.isEmpty(AdUtils.getCarrierName(context))) {
            ct.append("crn:" + AdUtils.getCarrierName(context) + "^");
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            String cnc = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
            // The operator string is split after its third character, e.g. "12345" gives mcc:123
            // and mnc:45.
            if (!TextUtils.isEmpty(cnc)) {
                ct.append("mcc:" + cnc.substring(0, 3) + "^");
                ct.append("mnc:" + cnc.substring(3) + "^");
            }
        }

        ct.append("lng:" + Locale.getDefault().getLanguage() + "^");
        // ifa is the last pair and has no trailing caret, so ct reads like
        // "mnf:...^mdn:...^...^lng:en^ifa:...".
        ct.append("ifa:" + DefaultManager.getIfa(context));

        builder = builder.appendQueryParameter("ct", ct.toString());
        // s is added only when non-empty, whereas c and d are appended even when the preferences
        // returned null.
        if (!TextUtils.isEmpty(s)) {
            builder.appendQueryParameter("s", s);
        }

        return builder.build().toString();
    }
}
