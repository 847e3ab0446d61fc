/*
 * Checks that three different log calls each send one HTTPS POST to the log host, carrying the
 * faked device identity plus their own fields. The device id and build values are set through
 * Robolectric shadows before logging. The test waits for three hits under /app/log/, checks and
 * strips the shared device fields, then compares what is left of each body by request path. It
 * also counts live Volley cache threads before and after, requiring that the three logs start at
 * most one new request queue.
 */
package com.draratro.setindia.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.volley.CacheDispatcher;
import com.draratro.setindia.host.StandInServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogUtilsTest {

    @Before
    public void setUp() {
        StandInServers.start();
        StandInServers.reset();
    }

    @Test
    public void eachLogPostsItsJsonWithTheDeviceFields() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("M1");
        ShadowBuild.setVersionRelease("14");
        // Baseline count, so queues started before this test don't count against it.
        long queues = queueThreads();
        LogUtils.LogProgramDetected(app, "Show", "Sony SD");
        LogUtils.LogChannelDetected(app, "Sony HD", "9", "21:00", "21:30");
        LogUtils.LogLinkClicked(app, "http://link.example/", "Sony SD");

        // Waits up to 10000 ms for three requests under the /app/log/ prefix.
        List<StandInServers.Hit> hits = StandInServers.awaitHits(StandInServers.LOG_HOST, "/app/log/", 3, 10000);
        Map<String, String> sent = new HashMap<>();
        assertTrue("one request queue for all logs", queueThreads() - queues <= 1);
        for (StandInServers.Hit hit : hits) {
            assertEquals("POST https", hit.method + " " + hit.scheme);
            JSONObject body = new JSONObject(hit.body);
            // remove both reads each shared field and deletes it, so the body kept below holds
            // only the log-specific fields.
            assertEquals("356938035643809 Maker M1 android 14", body.remove("uid") + " " + body.remove("phone_build")
                    + " " + body.remove("phone_model") + " " + body.remove("os_type") + " " + body.remove("os_version"));
            // Keyed by path, so the map can only equal the expected one if each of the three paths
            // was hit.
            sent.put(hit.path, body.toString());
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("/app/log/program_detection/", new JSONObject().put("program_name", "Show").put("channel_type", "Sony SD").toString());
        expected.put("/app/log/channel_detection/", new JSONObject().put("channel_id", "9").put("channel_type", "Sony HD")
                .put("start_time", "21:00").put("end_time", "21:30").toString());
        expected.put("/app/log/link_clicked/", new JSONObject().put("link", "http://link.example/").put("channel_type", "Sony SD").toString());
        assertEquals(expected, sent);
    }

    private static long queueThreads() {
        // Each started Volley RequestQueue runs one CacheDispatcher thread, so counting the live
        // ones counts the queues.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof CacheDispatcher && t.isAlive()).count();
    }
}
