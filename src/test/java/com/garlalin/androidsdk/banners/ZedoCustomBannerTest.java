/*
 * Checks ZedoCustomBanner's auto-refresh. After a stored ad is shown, the next one is rendered
 * only once the refresh interval has passed, and the refresh waits while the screen is off, an
 * interstitial is shown or an MRAID ad is expanded. Each test fills a new alias through StoredAds,
 * shows the first ad, then advances the main looper's clock. Ad ids are read from adrendered
 * reports: 0 means none was sent, and -1 is a report sent when no stored ad was found.
 */
package com.garlalin.androidsdk.banners;

import static com.garlalin.androidsdk.StoredAds.awaitRendered;
import static com.garlalin.androidsdk.StoredAds.fill;
import static com.garlalin.androidsdk.StoredAds.rendered;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.mraid.MraidWebView;
import com.garlalin.androidsdk.utils.AdRenderer;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ZedoCustomBannerTest {

    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
    private final ZedoCustomBanner banner = new ZedoCustomBanner(controller.get());
    private Application app;
    private long first;

    @After
    public void leave() {
        controller.destroy();
    }

    private void show(String alias, String zedoId) {
        app = fill(alias, zedoId);
        // The id is read before display: the ads are expected to follow in id order, so the
        // refresh should report first + 1.
        first = AdIndexDao.getInstance(app).findNextAd(alias).getId();
        // 10 s is asked for, but the test below shows the interval in effect is 30 s.
        banner.setAutoRefreshIntervalInSeconds(10);
        controller.get().setContentView(banner);
        banner.displayAd(alias);
        assertEquals(first, awaitRendered(app));
    }

    private static void idleFor(int seconds) {
        // idleFor advances the looper clock and runs tasks that fall due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void nextAdLoadsAfterTheIntervalOfAtLeast30s() {
        show("custom20", "c11d21");

        // At 29 s nothing has been rendered; one more second brings the next ad.
        idleFor(29);
        assertEquals(0, rendered(app));
        idleFor(1);
        assertEquals(first + 1, awaitRendered(app));
    }

    @Test
    public void screenOffPausesTheRefreshAndScreenOnResumesIt() {
        show("screen20", "c11d21");

        // While the screen is off, 60 s pass with no refresh; after screen-on, the refresh comes
        // within 1 s.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idleFor(60);
        assertEquals(0, rendered(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idleFor(1);
        assertEquals(first + 1, awaitRendered(app));
    }

    @Test
    public void interstitialOnScreenPostponesTheRefresh() {
        show("inter20", "c11d21");

        // The interstitial itself takes the alias's next ad, first + 1.
        AdRenderer.showPopUpInterstitial(controller.get(), "inter20");
        assertEquals(first + 1, awaitRendered(app));
        idleFor(60);
        assertEquals(0, rendered(app));
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(5);
        // Once the dialog is dismissed the refresh runs again, and the -1 report shows it found no
        // further stored ad.
        assertEquals(-1, awaitRendered(app));
    }

    @Test
    public void expandedMraidAdStopsTheRefreshUntilClosed() {
        show("mraid20", "c11d23");

        ((MraidWebView.ExpandHost) shadowOf((MraidWebView) banner.getChildAt(0)).getJavascriptInterface("ZedoMraidBridge")).expand();
        idleFor(60);
        assertEquals(0, rendered(app));
        ShadowDialog.getLatestDialog().dismiss();
        idleFor(1);
        assertEquals(-1, awaitRendered(app));
    }
}
