package com.garlalin.androidsdk.service;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static com.draratro.setindia.host.StandInServers.AD_HOST;
import static com.draratro.setindia.host.StandInServers.TRACKING_HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.setindia.host.StandInServers;
import com.draratro.setindia.host.StandInServers.Hit;
import com.garlalin.androidsdk.ZedoAndroidSdk;
import com.garlalin.androidsdk.ZedoAndroidSdkTest;
import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.data.model.AdIndexRecord;
import com.garlalin.androidsdk.database.DatabaseHelper;
import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.utils.DefaultManager;
import com.garlalin.androidsdk.utils.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ZedoAdServingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> noAds = Collections.singletonMap("none", "c11d99");
    /**
     * Text of each empty-reply broadcast, in order of arrival; the tests read it as the alias
     * concerned.
     */
    private final List<String> emptyReplies = new ArrayList<String>();
    private int adReady;
    /**
     * Kept so tearDown can destroy the service; stays null in a test that never calls start.
     */
    private ServiceController<ZedoAdServingService> service;

    @Before
    public void setUp() throws Exception {
        ZedoAndroidSdkTest.freshSdk(app);
        StandInServers.start();
        // Clearing the recorded hits makes counts such as the four ad requests below cover only
        // this test.
        StandInServers.reset();
        IntentFilter filter = new IntentFilter(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY);
        filter.addAction(DefaultManager.ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Anything but ad-ready counts as an empty reply, which holds because the filter
                // admits only these two actions.
                if (intent.getAction().equals(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY)) adReady++;
                else emptyReplies.add(intent.getStringExtra(Intent.EXTRA_TEXT));
            }
        }, filter);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
    }

    /** ZedoAndroidSdk.init, then the service it starts. */
    private void start(Map<String, String> ids) {
        ZedoAndroidSdk.init(app, "4321", ids);
        // getNextStartedService returns the intent that init started, and startCommand(0, 1)
        // delivers it as start id 1.
        service = Robolectric.buildService(ZedoAdServingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each round, so an already-true condition returns at
        // once. Otherwise it runs at most 500 rounds of idling plus 20 ms of sleep, about 10 s,
        // before the assert fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** What a banner sends once it showed the ad (-1: none) of the alias "none". */
    private Intent rendered(long id) {
        // Addressed to the service, as a banner does after drawing an ad; _id is the ad_index row
        // id, or -1 when nothing was shown.
        return new Intent(app, ZedoAdServingService.class).setAction(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_RENDERED).putExtra("_id", id).putExtra("alias", "none");
    }

    private String query(String sql) {
        // stringForQuery reads the first column of the first row, so each query here returns one
        // row through count or group_concat.
        return DatabaseUtils.stringForQuery(DatabaseHelper.getInstance(app).getReadableDatabase(), sql, null);
    }

    @Test
    public void initDownloadsAndStoresEachAliasAds() throws Exception {
        Map<String, String> ids = new LinkedHashMap<String, String>();
        ids.put("top", "c11d21s7");
        ids.put("mraid", "c11d23");
        start(ids);
        // Once mraid's empty reply has arrived, the requests for both aliases are done.
        idleUntil(() -> emptyReplies.contains("mraid"));

        List<Hit> hits = StandInServers.hits(AD_HOST, "/asw/fns.json");
        // Four requests for two aliases: the first two carry top's ids and the third carries
        // mraid's.
        assertEquals(4, hits.size());
        Hit first = hits.get(0);
        // "4321" and "c11d21s7" give n=4321, c=11, d=21 and s=7.
        assertEquals("4321/11/21/7", first.param("n") + "/" + first.param("c") + "/" + first.param("d") + "/" + first.param("s"));
        assertTrue(first.param("ct").contains("^osn:Android^"));
        // The first request goes out with no cookie, and the second sends zuid=u-1001.
        assertEquals(null, first.header("Cookie"));
        assertEquals("zuid=u-1001", hits.get(1).header("Cookie"));
        // "c11d23" has no s part, so the s parameter is absent and param gives null.
        assertEquals("11/23/null", hits.get(2).param("c") + "/" + hits.get(2).param("d") + "/" + hits.get(2).param("s"));

        // Three ads are kept, in this order: 1001 and 1002 as stdBanner, and 1004 as html.
        assertEquals("1001stdBanner,1002stdBanner,1004html", query("SELECT group_concat(ad_id || ad_type) FROM ad_index"));
        assertEquals("1001,1002,1004", query("SELECT group_concat(ad_id) FROM ad_trigger WHERE impression_url LIKE '%/imp/' || ad_id"));
        assertEquals("1001,1002,1004", query("SELECT group_concat(ad_id) FROM ad_display WHERE is_downloaded=1"));
        File image = new File(AdDisplayDao.getInstance(app).findByAdId(1001).getPath());
        assertEquals(app.getFilesDir(), image.getParentFile());
        assertEquals(new File("stubs/data/media/banner.png").length(), image.length());
        String html = AdDisplayDao.getInstance(app).findByAdId(1004).getContent();
        assertTrue(html.contains(DefaultManager.getMraidJavaScript()) && html.contains("mraid.expand()"));
        // Only one ad-ready broadcast arrives, although two aliases were filled.
        assertEquals(1, adReady);
    }

    @Test
    public void onWifiTheBannerIsDownloadedByTheServiceExecutor() throws Exception {
        // Sets the active network to a connected Wi-Fi one before start, so the request reports
        // con:wifi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        start(Collections.singletonMap("gif", "c11d22"));
        AdDisplayDao displays = AdDisplayDao.getInstance(app);
        // Ad 1003 has a row as soon as it is indexed, but it is ready only after its file is
        // downloaded.
        idleUntil(() -> displays.findByAdId(1003) != null && displays.findByAdId(1003).isReady());
        assertTrue(displays.findByAdId(1003).getPath().endsWith(".gif"));
        assertTrue(StandInServers.hits(AD_HOST, "/asw/").get(0).param("ct").contains("^con:wifi^"));
    }

    @Test
    public void emptyReplyMarksAliasReadyAndTheAlarmResumesDownloads() throws Exception {
        long before = System.currentTimeMillis();
        start(noAds);
        idleUntil(() -> emptyReplies.size() == 1);
        assertEquals("none", emptyReplies.get(0));
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm fires 300000 ms after it was set, so the time it was set must fall between
        // before and now.
        long setAt = alarm.triggerAtTime - 300000;
        assertTrue(before <= setAt && setAt <= System.currentTimeMillis());

        // ready: a rendered ad of the alias repeats the empty reply instead of downloading
        service.withIntent(rendered(-1)).startCommand(0, 2);
        idleUntil(() -> emptyReplies.size() == 2);
        assertEquals(1, StandInServers.hits(AD_HOST, "/asw/").size());

        // The alarm's own intent makes the service request the alias again, giving one more hit
        // and a third empty reply.
        service.withIntent(shadowOf(alarm.operation).getSavedIntent()).startCommand(0, 3);
        idleUntil(() -> emptyReplies.size() == 3);
        assertEquals(2, StandInServers.hits(AD_HOST, "/asw/").size());
    }

    @Test
    public void adsWithoutContentOfAKnownKindAreSkipped() throws Exception {
        start(Collections.singletonMap("odd", "c11d25"));
        // The alias is requested twice and reported ready once, yet no ad_index row is kept.
        idleUntil(() -> adReady == 1);
        assertEquals(2, StandInServers.hits(AD_HOST, "/asw/").size());
        assertEquals("0", query("SELECT count(*) FROM ad_index"));
    }

    /**
     * Puts one shown ad of alias "none" straight into the database, with a trigger row holding its
     * impression URL. Returns the ad_index id that rendered() passes to the service.
     */
    private long storeShownAd(int adId, String impressionUrl) {
        AdIndex index = new AdIndex();
        index.setAdId(adId);
        index.setAlias("none");
        long id = AdIndexDao.getInstance(app).insert(index);
        AdIndexRecord trigger = new AdIndexRecord();
        trigger.setAdIndexId(id);
        trigger.setImpressionUrl(impressionUrl);
        AdTriggerDao.getInstance(app).insert(trigger);
        AdIndexDao.getInstance(app).markShown(id);
        return id;
    }

    @Test
    public void shownAdIsTrackedAndAFailedOneKeptForLater() throws Exception {
        start(noAds);
        idleUntil(() -> emptyReplies.size() == 1);
        long failed = storeShownAd(1, "http://" + AD_HOST + "/imp/1"); // the stand-in answers 404
        long tracked = storeShownAd(2, "http://" + TRACKING_HOST + "/imp/2");
        service.withIntent(rendered(failed)).startCommand(0, 2);
        service.withIntent(rendered(tracked)).startCommand(0, 3);
        AdTriggerDao triggers = AdTriggerDao.getInstance(app);
        // The tracked ad's trigger row is removed once its impression hit succeeds.
        idleUntil(() -> triggers.findByAdIndexId(tracked) == null);

        assertEquals(1, StandInServers.hits(TRACKING_HOST, "/imp/2").size());
        assertEquals(1, StandInServers.hits(AD_HOST, "/imp/1").size());
        // The ad whose impression got a 404 stays shown but untracked, and its trigger row is
        // kept.
        List<AdIndex> untracked = AdIndexDao.getInstance(app).findShownUntracked();
        assertEquals(1, untracked.size());
        assertEquals(failed, untracked.get(0).getId());
        assertNotNull(triggers.findByAdIndexId(failed));
    }

    @Test
    public void locationFixGoesIntoTheNextConfigUrl() throws Exception {
        // The permission and the enabled GPS provider let the simulated fix reach the service.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start(noAds);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        shadowOf(locationManager).simulateLocation(fix);
        // The fix is saved in the prefs as strings.
        idleUntil(() -> emptyReplies.size() == 1 && "12.5".equals(PrefsStore.getLatitude(app)));
        assertEquals("77.25", PrefsStore.getLongitude(app));

        service.destroy();
        // A new run after init sends a second request; only this one carries the saved fix.
        start(noAds);
        idleUntil(() -> emptyReplies.size() == 2);
        List<Hit> hits = StandInServers.hits(AD_HOST, "/asw/");
        assertFalse(hits.get(0).param("ct").contains("lat:"));
        assertTrue(hits.get(1).param("ct").contains("^lat:12.5^long:77.25^"));
    }
}
