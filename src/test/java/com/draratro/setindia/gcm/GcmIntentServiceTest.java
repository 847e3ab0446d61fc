/*
 * Feeds push messages to GcmIntentService by broadcasting them, letting the receiver start the
 * service, and handling each started intent on one service instance. Ad pushes are checked for the
 * foreground pop-up broadcast, the background page with its delayed notification, the log post and
 * which ads stay in the stored list. EPG pushes are checked for the downloaded schedule, the rows
 * and file it leaves, the saved update stamp, skipping an unchanged stamp and downloading again
 * after a failure. Saved preferences set detection and foreground state before each push.
 */
package com.draratro.setindia.gcm;

import static com.draratro.setindia.host.StandInServers.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.models.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        start();
        reset();
    }

    /** One push per data, all received before the first is handled: one service handles them in turn. */
    private void push(String title, String... data) {
        for (String each : data) {
            // setPackage makes the broadcast explicit to this app, so its own receiver gets it.
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("title", title).putExtra("data", each));
        }
        // Idling lets the receiver run and start the service for every queued push.
        shadowOf(Looper.getMainLooper()).idle();
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class).create().get();
        for (String each : data) {
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
            // Handled directly and in start order, so each push finishes before the next one is
            // handled.
            service.onHandleIntent(started);
        }
    }

    private String ad(String name, int minutesAgo) {
        // Local time minutesAgo minutes before now; the long literal keeps the millisecond product
        // in long arithmetic.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(new Date().getTime() - minutesAgo * 60000L));
        return "{\"time\":\"" + time + "\",\"channel\":\"Sony SD\",\"name\":\"" + name + "\",\"url\":\"http://ads.example/" + name + "\"}";
    }

    private void detect(boolean detected, String channel) {
        app.getSharedPreferences("sony_pref", 0).edit().putBoolean("has_detected", detected).putString("sd_or_hd", channel).commit();
    }

    private static boolean await(Callable<Boolean> done, int tries) throws Exception {
        for (int i = 0; i < tries && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Returns the last check instead of asserting, so callers can also require that something
        // did not happen.
        return done.call();
    }

    private String stored() {
        return SonyDataManager.init(app).getAdDetails();
    }

    @Test
    public void adDetectedInForegroundBroadcastsPopUpLogsAndLeavesList() throws Exception {
        detect(true, "Sony SD");
        app.getSharedPreferences("bgfgPref", 0).edit().putBoolean("bgfg", true).commit();
        push("Ad detected", ad("cola", 1));
        // Index 0 is the push broadcast itself, so the pop-up is the second broadcast.
        Intent popUp = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals("com.pridevan.sonyset.AdFilter", popUp.getAction());
        assertEquals("cola", ((AdDetail) popUp.getSerializableExtra("ad_pop_up_key")).getName());
        assertTrue(awaitHits(LOG_HOST, "/app/log/program_detection/", 1, 5000).get(0).body.contains("cola"));
        // An ad that was shown is removed from the stored list.
        assertEquals("[]", stored());
    }

    @Test
    public void inBackgroundOpensPageThenNotifiesAfter25Seconds() {
        detect(true, "Sony SD");
        app.getSharedPreferences("bgfgPref", 0).edit().putBoolean("bgfg", false).commit();
        push("Ad detected", ad("soap", 0));
        // In the background the ad page opens at once.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals("http://ads.example/soap", page.getStringExtra("web_url"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification after 24 s; it appears at the 25th second, with the ad name in quotes.
        shadowOf(Looper.getMainLooper()).idleFor(24, TimeUnit.SECONDS);
        assertEquals(0, shadowOf(nm).size());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("'soap'", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        assertEquals("[]", stored());
    }

    @Test
    public void staleAdsDropAndUnshownAdsStay() {
        detect(false, "");
        // With no detection nothing is shown: the ad 11 minutes old is dropped and the one 9
        // minutes old is kept.
        push("Ad detected", ad("old", 11));
        push("Ad detected", ad("fresh", 9));
        detect(true, "Sony HD");
        // ad always builds a Sony SD ad while Sony HD is detected, so this one is kept as well.
        push("Ad detected", ad("other", 0));
        assertFalse(stored().contains("old"));
        assertTrue(stored().contains("fresh") && stored().contains("other"));
    }

    @Test
    public void epgUpdateDownloadsAndReplacesTables() throws Exception {
        // A stale row the update must replace.
        new ProgramItem("stale", "0", "0", "").save();
        push("EPG update", "{\"channel_type\":\"Sony SD\"}");
        // Up to 500 polls, about 10 s, for the SD stamp to be saved.
        assertTrue(await(() -> SonyDataManager.init(app).getSdEpgLastUpdated().equals("2026-12-01 09:00:00"), 500));
        // The channel type from the push is appended to the EPG path.
        assertEquals("/sony_set/get_epg/Sony SD", hits(PUSH_EPG_HOST, "/sony_set/get_epg/").get(0).path);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Sony/SonySD.json").exists());
        ProgramItem first = ProgramItem.listAll(ProgramItem.class).get(0);
        assertEquals("Morning Bhajans \u092d\u0915\u094d\u0924\u093f", first.getProgram() + " " + first.getGenre());
        // Start times are stored as the epoch milliseconds of the local time, as a string.
        assertEquals("" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-01 06:00:00").getTime(), first.getStartTime());
        assertEquals(2, ProgramItem.listAll(ProgramItem.class).size());
        assertEquals(2, ProgramPopUpImage.listAll(ProgramPopUpImage.class).size());
        assertEquals(POPUP, ProgramItemDetail.listAll(ProgramItemDetail.class).get(0).getProgramPopUpImage().getPopUpImage());
        assertEquals(1, EngagementTable.listAll(EngagementTable.class).size());
    }

    @Test
    public void hdEpgUpdateStoresThenSameStampChangesNothing() throws Exception {
        push("EPG update", "{\"channel_type\":\"Sony HD\"}");
        assertTrue(await(() -> SonyDataManager.init(app).getHdEpgLastUpdated().equals("2026-12-01 09:30:00"), 500));
        assertEquals(2, HDProgramItem.listAll(HDProgramItem.class).size());
        assertEquals(1, HDEngagementTable.listAll(HDEngagementTable.class).size());
        push("EPG update", "{\"channel_type\":\"Sony HD\"}");
        // A second push with the same stamp must fetch no second schedule file within 50 polls,
        // though the EPG info is asked for twice.
        assertFalse(await(() -> hits(PUSH_EPG_HOST, "/sony_set/epg/").size() > 1, 50));
        assertEquals(2, hits(PUSH_EPG_HOST, "/sony_set/get_epg/").size());
    }

    @Test
    public void failedDownloadIsFetchedAgainOnTheNextPushOfTheSameStamp() throws Exception {
        // The first EPG file request fails, so the second push of the same stamp must download it
        // again.
        failEpgFiles(1);
        push("EPG update", "{\"channel_type\":\"Sony SD\"}");
        assertTrue(await(() -> hits(PUSH_EPG_HOST, "/sony_set/epg/").size() == 1, 500));
        push("EPG update", "{\"channel_type\":\"Sony SD\"}");
        assertTrue(await(() -> ProgramItemDetail.listAll(ProgramItemDetail.class).size() == 2, 500));
        assertTrue(await(() -> SonyDataManager.init(app).getSdEpgLastUpdated().equals("2026-12-01 09:00:00"), 50));
    }

    @Test
    public void hdAndSdUpdatesTogetherEachFillTheirOwnTables() throws Exception {
        // Both pushes go to one service and are handled in order, and each channel's rows land in
        // its own tables.
        push("EPG update", "{\"channel_type\":\"Sony HD\"}", "{\"channel_type\":\"Sony SD\"}");
        assertTrue(await(() -> HDProgramItemDetail.listAll(HDProgramItemDetail.class).size() == 2
                && ProgramItemDetail.listAll(ProgramItemDetail.class).size() == 2, 500));
        assertEquals("Kaun Banega Crorepati", HDProgramItem.listAll(HDProgramItem.class).get(1).getProgram());
        assertEquals("Crime Patrol", ProgramItem.listAll(ProgramItem.class).get(1).getProgram());
    }
}
