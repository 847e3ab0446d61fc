/*
 * Holds the SDK's shared constants and a few static helpers. Beyond request parameter keys, time
 * spans and action strings, it builds the HTTP User-Agent and the MRAID script on first use and
 * caches them in static fields for the life of the process. It also loads the bundled close-button
 * image and chooses which device identifier to report.
 */
package com.garlalin.androidsdk.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;

import com.garlalin.androidsdk.data.model.AdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public final class DefaultManager {

    public static String IDFA = "";

    /**
     * Each constant is the literal query key; for example, PARAM_NO_OF_ADS is "cnt".
     */
    public static final String PARAM_CUSTOMTARGETING = "ct";
    public static final String PARAM_HEIGHT = "h";
    public static final String PARAM_WIDTH = "w";
    public static final String PARAM_NETWORK_ID = "n";
    public static final String PARAM_IP = "ip";
    public static final String PARAM_CACHE_BUSTER = "cb";
    public static final String PARAM_DIMENSION_ID = "d";
    public static final String PARAM_CHANNEL_ID = "c";
    public static final String PARAM_PUBLISHER_ID = "s";
    public static final String PARAM_NO_OF_ADS = "cnt";
    public static final String PARAM_COOKIE = "cookie";
    public static final String PARAM_CACHE_EXPIRY = "cexp";
    public static final String PARAM_QUERY = "q";
    public static final String PARAM_ID = "id";

    public static final String AD_TYPE_HTML = "html";
    public static final String AD_TYPE_STD_BANNER = "stdBanner";
    public static final String AD_TYPE_THRID_PARTY = "thridParty";

    public static final String AD_SERVER_API_DOMAIN = "api.adserver.example";
    public static final String AD_SERVER_API_PATH1 = "asw";
    public static final String AD_SERVER_API_PATH2 = "fns.json";

    /**
     * Template with two %s slots for String.format. The first fills the script in the head and the
     * second the script inside the centered body, and the style block removes the body's padding
     * and margin.
     */
    public static final String HTML_AD = "<html><head><style>" +
            "body {" +
            "padding : 0px;" +
            "margin : 0px;" +
            "} " +
            "</style><script type=\"text/javascript\">%s</script>" +
            "</head><body><center>" +
            "<script>%s</script>" +
            "</center></body></html>";

    public static final String PREFERENCE_DEFAULT_MANAGER = "default_manager";

    public static final int REQUEST_CODE_CACHE_EXPIRY = 1;

    public static final long ONE_SEC_IN_MILLIS = 1000;
    /**
     * These are computed in long arithmetic: a minute is 60,000 ms, an hour 3,600,000 ms and a day
     * 86,400,000 ms.
     */
    public static final long ONE_MIN_IN_MILLIS = 60 * ONE_SEC_IN_MILLIS;
    public static final long ONE_HOUR_IN_MILLIS = 60 * ONE_MIN_IN_MILLIS;
    public static final long ONE_DAY_IN_MILLIS = 24 * ONE_HOUR_IN_MILLIS;

    public static final int AD_AUTO_REFRESH_INTERVAL_SECONDS = 30;
    /**
     * An int times a long gives a long, so 30 seconds is 30,000 ms. Below, 5 minutes is 300,000 ms
     * and 7 days is 604,800,000 ms.
     */
    public static final long AD_AUTO_REFRESH_INTERVAL_IN_MILLIS = AD_AUTO_REFRESH_INTERVAL_SECONDS * ONE_SEC_IN_MILLIS;

    public static final int CACHE_EXPIRY_MINUTES = 5;
    public static final long CACHE_EXPIRY_MINUTES_IN_MILLIS = CACHE_EXPIRY_MINUTES * ONE_MIN_IN_MILLIS;

    public static final int MEDIA_EXPIRY_DAYS = 7;
    public static final long MEDIA_EXPIRY_DAYS_IN_MILLIS = MEDIA_EXPIRY_DAYS * ONE_DAY_IN_MILLIS;

    public static final String JAR_BUILD_VERSION = "1.0.10";

    public static final String CLOSE_BUTTON_PNG = "/close_button.png";

    public static final String ACTION_ZEDO_ANDROID_SDK_AD_READY = "com.garlalin.androidsdk.adready";
    public static final String ACTION_ZEDO_ANDROID_SDK_AD_RENDERED = "com.garlalin.androidsdk.adrendered";
    public static final String ACTION_ZEDO_RESUME_ALIAS_DOWNLOADS = "com.garlalin.androidsdk.resumealiasdownloads";
    public static final String ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER = "com.garlalin.androidsdk.emptyresfromadserver";

    public static int NO_OF_ADS_TO_RETURN = 1;
    public static int AD_COUNT = 3;

    private final static String TAG = "DefaultManager";

    private static String userAgent;
    /**
     * The five slots are the Android release, the device model, the build name, the device model
     * again, and the SDK version.
     */
    private static final String USER_AGENT_FORMAT = "Mozilla/5.0 (Linux; Android %s; %s %s/%s) ZAndroidSdk_%s";

    public static final String KEY_ALIAS = "alias";

    /**
     * Cache for getMraidJavaScript, which stays null until the first load.
     */
    private static String mraidScript = null;

    public static String DEVICE_MANUFACTURER = null;
    public static String DEVICE_MODEL = null;
    private static  final String MRAID_JS = "/xmraid.js";
    public static  final String KEY_NCD = "ncd";

    public static final int INTERSTITIAL_MODE_NONE = -1;
    public static final int INTERSTITIAL_MODE_FULL_PAGE = 0;
    public static final int INTERSTITIAL_MODE_POPUP = 1;

    /**
     * Process-wide mutable state holding one of the three INTERSTITIAL_MODE values, starting at
     * INTERSTITIAL_MODE_NONE (-1).
     */
    public static int currentInterstitialMode = INTERSTITIAL_MODE_NONE;

    public static final int DEFAULT_BANNER_COLOR = 0;
    /**
     * Equal to AdRenderer.ANIMATION_FADE_IN, which is 5.
     */
    public static final int DEFAULT_BANNER_ANIMATION = 5;

    public static Animation getDefaultBannerAnimation() {
        return AdUtils.createDefaultAnimation();
    }

    public static String getIfa (Context context) {
        String advertisingId = PrefsStore.getAdvertisingId(context);
        // A stored advertising id takes priority. If it is null or empty, the method falls back to
        // ANDROID_ID from Settings.Secure, which can itself be null.
        if (!TextUtils.isEmpty(advertisingId)) {
            return advertisingId;
        } else {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }

    public static String getMediaStorageDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static String convertStreamToString(InputStream inputStream)
    {
        // The \A delimiter matches only at the start of input, so next returns the whole stream as
        // one token, and an empty stream yields "".
        Scanner scanner = new Scanner(inputStream).useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }



    public static BitmapDrawable getCloseButtonDrawable(Context context) {
        BitmapDrawable bitmapDrawable = null;
        InputStream inputStream = null;
        try {
            // The leading slash makes this an absolute resource name, read from the classpath
            // rather than from Android resources.
            inputStream = DefaultManager.class.getResourceAsStream(CLOSE_BUTTON_PNG);
            // The drawable decodes the stream here, before the finally block closes it.
            bitmapDrawable = new BitmapDrawable(context.getResources(), inputStream);
        }catch (Exception e) {
            // Any failure is logged and the method returns null, so callers receive null instead
            // of a drawable.
            Log.e(TAG, "Error loading built in close button.  Exception:" + e);
        }finally {
            if(inputStream != null){
                try {inputStream.close();} catch (IOException ignore) {}
            }
        }
        return  bitmapDrawable;
    }

    public static final  String getZedoUserAgent() {
        // The string is built once and then cached. For example, release R, model M and build name
        // B give "Mozilla/5.0 (Linux; Android R; M B/M) ZAndroidSdk_1.0.10".
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = String.format(USER_AGENT_FORMAT, Build.VERSION.RELEASE, Build.MODEL,
                    AdUtils.getBuildName(), Build.MODEL, JAR_BUILD_VERSION);
        }
        return userAgent;
    }

    public static final String getMraidJavaScript() {

        InputStream inputStream = null;
        try {
            // An empty string counts as not loaded, so an empty script resource is read again on
            // every call.
            if (TextUtils.isEmpty(mraidScript)) {
                inputStream = DefaultManager.class.getResourceAsStream(MRAID_JS);
                mraidScript = convertStreamToString(inputStream);
            }
        } finally {
            // The stream is closed only when this call opened it, that is, on the loading call.
            if(inputStream != null){
                try {inputStream.close();} catch (IOException io) {}
            }
        }
        return mraidScript;
    }
}
