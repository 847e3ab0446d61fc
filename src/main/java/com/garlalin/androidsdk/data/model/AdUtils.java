/*
 * Serves two roles. An instance carries one ad_display row between AdDisplayDao and
 * MediaDownloadJob: the job sets ready, path and timestamp after a download, and the DAO writes
 * them back. The static methods supply network, device, screen and entry-animation helpers. Every
 * animation lasts ANIMATION_DURATION_MILLIS and ends at the view's laid-out position.
 */
package com.garlalin.androidsdk.data.model;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.garlalin.androidsdk.database.DatabaseHelper;

import java.util.Locale;

/**
 * One row of ad_display (what is shown for an ad id) and the SDK's static helpers.
 */
public class AdUtils {

    /**
     * Shared by all five entry animations, so each lasts 500 ms.
     */
    private static final long ANIMATION_DURATION_MILLIS = 500;

    private int adId;
    private String content;
    /**
     * Stored as is_downloaded, which findByAdId reads back as true only for the value 1.
     */
    private boolean ready;
    private String path;
    private int width;
    private int height;
    /**
     * Milliseconds since the epoch, set when MediaDownloadJob stores the row and saved as dtc.
     */
    private long timestamp;

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    /**
     * The image url of a stdBanner, the page of an html ad, or the parameters of a third-party ad.
     */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * The downloaded file's path; null for ads with nothing to download.
     */
    public String getPath() {
        return path;
    }

    /**
     * Despite its name, this sets the downloaded file's path that getPath returns.
     */
    public void setTargetUrl(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // Returns null when no network is active, and the two checks below treat null as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Only a connected Wi-Fi network counts, so mobile data or a network still connecting
        // gives false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network operator's name; it can be empty when the operator is unknown.
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getBuildName() {
        return Build.ID;
    }

    /**
     * Opens (and on first use creates) the SDK database.
     */
    public static void initialize(Context context) {
        // getWritableDatabase creates or upgrades the database on first use, so calling this early
        // keeps that work out of later queries.
        DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which rounds to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        // The current display width in pixels, which changes with orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 0 when the platform has no status_bar_height dimension.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 for an unknown name, and the check keeps that id away from
        // getDimensionPixelSize.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Lower-cases the path so its extension can be tested; null gives "".
     */
    public static String normalizePath(String path) {
        // Locale.US makes the lower-casing independent of the device language, so ".GIF" always
        // becomes ".gif".
        return path == null ? "" : path.toLowerCase(Locale.US);
    }

    // Entry animations, numbered as in AdRenderer.

    /**
     * 1, ANIMATION_SLIDE_FROM_BOTTOM: moves in from height px below.
     */
    public static Animation createScrollTopAnimation(int height) {
        // Y goes from +height to 0: with height 100 the view starts 100 px below its place and
        // rises into it.
        Animation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        return animation;
    }

    /**
     * 2, ANIMATION_SLIDE_FROM_TOP: moves in from height px above.
     */
    public static Animation createScrollBottomAnimation(int height) {
        // Y goes from -height to 0, so the view starts above its place and slides down.
        Animation animation = new TranslateAnimation(0, 0, -height, 0);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        return animation;
    }

    /**
     * 3, ANIMATION_EXPAND_FROM_TOP: grows downwards from the top edge.
     */
    public static Animation createFadeAnimation() {
        // Scales y from 0 to 1 with x fixed. With no pivot given, the pivot is the top-left
        // corner, so the view unfolds from its top edge.
        Animation animation = new ScaleAnimation(1f, 1f, 0f, 1f);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        return animation;
    }

    /**
     * 4, ANIMATION_ZOOM_IN: grows from the centre.
     */
    public static Animation createZoomAnimation() {
        // Scales both axes from 0 to 1 about the view's own centre, at half its width and half its
        // height.
        Animation animation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        return animation;
    }

    /**
     * Any other number, ANIMATION_FADE_IN.
     */
    public static Animation createDefaultAnimation() {
        // Alpha goes from fully transparent to opaque.
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(ANIMATION_DURATION_MILLIS);
        return animation;
    }
}
