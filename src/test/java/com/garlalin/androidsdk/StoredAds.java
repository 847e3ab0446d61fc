/*
 * Shared helpers for the SDK tests. fill runs the real path an app takes, init and then the
 * ad-serving service, until an alias has ads stored. await polls the main looper for a condition.
 * rendered and awaitRendered read the adrendered service intent the SDK starts after showing an
 * ad, so tests can see which ad was reported.
 */
package com.garlalin.androidsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.draratro.setindia.host.StandInServers;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.service.ZedoAdServingService;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Ads stored as an app gets them: init, then the started service downloads them from the stand-in. */
public final class StoredAds {

    /** Downloads the zedo id's ads for the alias (a name no other test uses) until the download ends. */
    public static Application fill(String alias, String zedoId) {
        // Resetting after start clears the request logs and failures left by earlier tests.
        StandInServers.start();
        StandInServers.reset();
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous receiver set the flag.
        boolean[] ended = new boolean[1];
        IntentFilter filter = new IntentFilter("com.garlalin.androidsdk.adready");
        // Either broadcast ends the download, so an empty answer fails at the check for a stored
        // ad instead of waiting out the timeout.
        filter.addAction("com.garlalin.androidsdk.emptyresfromadserver");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ended[0] = true;
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // init logs and does nothing without these two permissions, as ZedoAndroidSdkTest shows.
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        ZedoAndroidSdk.init(app, "1234", Collections.singletonMap(alias, zedoId));
        // Robolectric only records the service intent that init starts, so the service is built
        // from that intent and its command is run by hand.
        Robolectric.buildService(ZedoAdServingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The broadcast alone is not enough: the alias must also have a stored ad.
        await(() -> ended[0] && AdIndexDao.getInstance(app).findNextAd(alias) != null);
        // The receiver is removed so it stops setting this call's flag once fill returns.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        return app;
    }

    /** Idles the main looper until done, for at most about 10 s. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt becomes a test failure, since the BooleanSupplier callers cannot
                // handle checked exceptions.
                throw new AssertionError(e);
            }
        }
        // The condition is checked one last time after the loop, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    /** The ad id of the next adrendered action, 0 when none was sent. */
    public static long rendered(Application app) {
        // Idling first lets a render posted to the main looper start its report before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each read consumes the intent, so the next call sees the next report.
        Intent intent = shadowOf(app).getNextStartedService();
        return intent == null ? 0 : intent.getLongExtra("_id", 0);
    }

    public static long awaitRendered(Application app) {
        // Peeking waits without consuming, and rendered then takes the intent.
        await(() -> shadowOf(app).peekNextStartedService() != null);
        return rendered(app);
    }
}
