/*
 * Starts SplashActivity with a chosen SIM country and checks how it gets a country code, fetches
 * config from the config host and moves on. An Indian SIM saves the config values and opens
 * LandingActivity; other countries get the foreign splash image and an optional or forced upgrade
 * dialog. With no SIM the code comes from a location reading or the last saved code, or else the
 * activity finishes. Offline starts and server errors end with a toast or a busy dialog, and a
 * media player error triggers a second config fetch.
 */
package com.draratro.setindia.activities;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static com.draratro.setindia.host.StandInServers.CONFIG_HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.draratro.setindia.R;
import com.draratro.setindia.host.StandInServers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("sony_pref", 0);
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void setUp() {
        StandInServers.start();
        StandInServers.reset();
    }

    private SplashActivity start(String sim) {
        // Set before the activity is built, so it is in place from create on.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(sim);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Idles the main looper while Volley's replies come in, up to about 10 s. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Asserting after the loop makes a timeout fail the test instead of passing silently.
        assertTrue(done.getAsBoolean());
    }

    private static String configCc(int i) {
        // The cc query parameter of the i-th config request, in arrival order.
        return StandInServers.hits(CONFIG_HOST, "/").get(i).param("cc");
    }

    private static String started(SplashActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Explicit intents give their class name; an intent with no component, such as the store
        // link, gives its data string.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling runs whatever the button's handler posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private static AlertDialog dialog(String message) throws InterruptedException {
        // Waits until the latest dialog carries this exact message, not just until some dialog
        // exists.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void indianSimSavesTheConfigAndOpensLanding() throws Exception {
        SplashActivity a = start("in");
        // Finishing alone could come before the prefs are written, so both are awaited.
        await(() -> a.isFinishing() && prefs.contains("second_screen_message"));
        assertEquals(R.drawable.splash_screen, shadowOf(a.mSplashScreen.getBackground()).getCreatedFromResId());
        assertEquals("2.1", StandInServers.hits(CONFIG_HOST, "/").get(0).param("versionNo"));
        assertEquals("in", configCc(0));
        // Key and value pairs, read two at a time below.
        String[] saved = {"copyright_text", " 2026 Set India. All rights reserved.", "country_id", "101",
                "no_country_id", "1", "is_hd", "1", "is_full_episode", "1",
                "Shows", "http://www.tvchannel.example/in/shows", "menu_title_2", "Full Episodes",
                "full_episode_token", "fe-in-7f3a", "default_token", "df-in-21c9", "pridenex_category_id", "12",
                "second_screen_message", "Second screen is on: play along with the show on air."};
        for (int i = 0; i < saved.length; i += 2) assertEquals(saved[i + 1], prefs.getString(saved[i], null));
        // Stored as an int, unlike the string values above.
        assertEquals(3, prefs.getInt("menu_items_size", 0));
        assertEquals(LandingActivity.class.getName(), started(a));
    }

    @Test
    public void foreignSimGetsTheForeignImageAndItsOptionalUpgrade() throws Exception {
        SplashActivity a = start("gb");
        AlertDialog d = dialog("A new version of the app is available. Update now?");
        assertEquals(R.drawable.splash_foreign, shadowOf(a.mSplashScreen.getBackground()).getCreatedFromResId());
        assertEquals("gb", configCc(0));
        assertEquals("244", prefs.getString("country_id", null));
        // Declining the optional upgrade still carries on to LandingActivity.
        click(d, BUTTON_NEGATIVE);
        assertEquals(LandingActivity.class.getName(), started(a));
    }

    @Test
    public void forcedUpgradeBlocksAndNullMessageLaunches() throws Exception {
        SplashActivity forced = start("ae");
        AlertDialog d = dialog("This version is no longer supported. Please update to continue.");
        // The forced upgrade dialog can't be dismissed; its positive button opens the store page
        // for this package.
        assertFalse(shadowOf(d).isCancelable());
        click(d, BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.draratro.setindia", started(forced));
        // For this country no upgrade dialog is expected, so the activity finishes and opens
        // LandingActivity.
        SplashActivity other = start("us");
        await(other::isFinishing);
        assertEquals(LandingActivity.class.getName(), started(other));
    }

    @Test
    public void noSimWithGpsOffAsksForSettingsThenUsesTheFixCountry() throws Exception {
        // With both providers off and an empty SIM country, the activity asks the user to open
        // location settings.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, false);
        SplashActivity a = start("");
        click(dialog("GPS is off, please turn it on."), BUTTON_POSITIVE);
        IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        Location fix = new Location(GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        // GPS is now on, with a last known location ready for when the settings screen returns.
        shadowOf(lm).setLastKnownLocation(GPS_PROVIDER, fix);
        shadowOf(a).receiveResult(settings.intent, 0, null);
        // After the result the country is saved only once 2000 ms of looper time have passed:
        // nothing at 1999 ms, the code at 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals("", prefs.getString("country_code", ""));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("ae", prefs.getString("country_code", ""));
        dialog("This version is no longer supported. Please update to continue.");
        // The config request then uses the code taken from the location.
        assertEquals("ae", configCc(0));
    }

    @Test
    public void noFixFallsBackToTheSavedCodeElseEnds() throws Exception {
        SplashActivity none = start("");
        // No SIM, no location and no saved code end with a toast and finish.
        assertTrue(ShadowToast.showedToast("Sorry, Unable to fetch your current location."));
        assertTrue(none.isFinishing());
        // A saved code is used when neither SIM nor location gives one.
        prefs.edit().putString("country_code", "gb").commit();
        start("");
        dialog("A new version of the app is available. Update now?");
        assertEquals("gb", configCc(0));
    }

    @Test
    public void offlineStartToastsAndFinishes() {
        // No active network means the start reports no connection and finishes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity a = start("in");
        assertEquals("Sorry! No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void serverErrorShowsBusyDialogAndPlayerErrorFetchesAgain() throws Exception {
        // With the config host failing, the busy dialog appears and confirming it finishes the
        // activity.
        StandInServers.setConfigDown(true);
        SplashActivity a = start("in");
        click(dialog("Server is busy. Please try after some time."), BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        StandInServers.setConfigDown(false);
        MediaPlayer player = new MediaPlayer();
        // The activity itself is the player's error listener; a server-died error makes it fetch
        // the config again, seen as a second config request.
        player.setOnErrorListener(a);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("in", configCc(1));
        assertEquals(LandingActivity.class.getName(), started(a));
    }
}
