/*
 * Checks ZedoAndroidSdk.init. Valid input stores each alias's id parts in a preference file named
 * after the alias, puts the alias list, network id and an advertising id in PrefsStore, and starts
 * ZedoAdServingService with the init action. An empty network id, a null or empty map, or a
 * missing permission only logs "not initialized", while a malformed id throws before anything is
 * stored. freshSdk runs before each test, and the service's tests use it as well.
 */
package com.garlalin.androidsdk;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.INTERNET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garlalin.androidsdk.database.DatabaseHelper;
import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.service.ZedoAdServingService;
import com.garlalin.androidsdk.utils.PrefsStore;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ZedoAndroidSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The SDK keeps its preferences and database in process-wide singletons; Robolectric gives
     * each test a new application, so they are dropped before each test (also by the service's tests).
     */
    public static void freshSdk(Application app) throws Exception {
        // Reflection clears every field named prefs or instance in these classes, so they do not
        // keep pointing at an earlier test's preferences or database.
        for (Class<?> c : new Class<?>[]{PrefsStore.class, DatabaseHelper.class, AdIndexDao.class, AdDisplayDao.class, AdTriggerDao.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals("prefs") || f.getName().equals("instance")) {
                    f.setAccessible(true);
                    // A null target only works for static fields, so these fields must be static.
                    f.set(null, null);
                }
            }
        }
        // Both permissions are granted so init is allowed by default; the rejection test takes
        // them away one at a time.
        shadowOf(app).grantPermissions(INTERNET, ACCESS_NETWORK_STATE);
    }

    @Before
    public void setUp() throws Exception {
        freshSdk(app);
    }

    @Test
    public void initStoresAliasesAndStartsTheService() throws Exception {
        // The map keeps insertion order, which the comma-separated alias list reflects.
        Map<String, String> ids = new LinkedHashMap<String, String>();
        ids.put("top", "c11d21s7");
        ids.put("bottom", "c11d22");
        ZedoAndroidSdk.init(app, "4321", ids);

        SharedPreferences top = app.getSharedPreferences("top", 0), bottom = app.getSharedPreferences("bottom", 0);
        // "c11d21s7" is split into c=11, d=21 and s=7.
        assertEquals("11/21/7", top.getString("c", "") + "/" + top.getString("d", "") + "/" + top.getString("s", ""));
        // With no s part, no s key is written, so the null default shows as "null".
        assertEquals("11/22/null", bottom.getString("c", "") + "/" + bottom.getString("d", "") + "/" + bottom.getString("s", null));
        assertEquals("top,bottom", PrefsStore.getAliases(app));
        assertEquals("4321", PrefsStore.getNetworkId(app));
        // The advertising id is saved asynchronously, so this waits up to about 2 s (100 × 20 ms).
        for (int i = 0; i < 100 && PrefsStore.getAdvertisingId(app) == null; i++) Thread.sleep(20);
        assertEquals(app.getSharedPreferences("advertising_id", 0).getString("id", "-"), PrefsStore.getAdvertisingId(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ZedoAdServingService.class.getName(), started.getComponent().getClassName());
        assertEquals(ZedoAndroidSdk.ACTION_ZEDO_SDK_INIT, started.getAction());
    }

    @Test
    public void rejectedInputLogsAndChangesNothing() {
        Map<String, String> ids = Collections.singletonMap("top", "c11d21");
        // These five calls are the five rejected cases, and each logs one "not initialized" line.
        ZedoAndroidSdk.init(app, "", ids);
        ZedoAndroidSdk.init(app, "4321", null);
        ZedoAndroidSdk.init(app, "4321", new HashMap<String, String>());
        shadowOf(app).denyPermissions(INTERNET);
        ZedoAndroidSdk.init(app, "4321", ids);
        shadowOf(app).grantPermissions(INTERNET);
        shadowOf(app).denyPermissions(ACCESS_NETWORK_STATE);
        ZedoAndroidSdk.init(app, "4321", ids);

        // No call gets past validation: no service is started and no preference is written.
        assertEquals(5, ShadowLog.getLogsForTag("com.garlalin").stream().filter(l -> l.msg.contains("not initialized")).count());
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(PrefsStore.getNetworkId(app));
        assertNull(PrefsStore.getAliases(app));
        assertTrue(app.getSharedPreferences("top", 0).getAll().isEmpty());
    }

    @Test
    public void badIdThrowsBeforeAnyAliasIsStored() {
        // The valid "top" id comes before each bad one, so its preference file staying empty shows
        // that all ids are checked before any alias is stored.
        for (String bad : new String[]{"c13", "", "sponsor"}) {
            Map<String, String> ids = new LinkedHashMap<String, String>();
            ids.put("top", "c11d21");
            ids.put("bad", bad);
            try {
                ZedoAndroidSdk.init(app, "4321", ids);
                // fail is reached only when no exception is thrown, and its message names the id.
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertTrue(app.getSharedPreferences("top", 0).getAll().isEmpty());
        assertNull(PrefsStore.getAliases(app));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
