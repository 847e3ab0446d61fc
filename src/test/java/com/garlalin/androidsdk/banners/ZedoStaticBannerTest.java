/*
 * Checks what ZedoStaticBanner shows for each kind of stored ad: an image, a GIF page in a plain
 * WebView, MRAID HTML, or a third-party AdView. Showing an ad consumes it from the store and
 * reports it with an adrendered service intent. The tests also cover click handling, a third-party
 * ad from another network and an empty store. Ads come from StoredAds.fill under a new alias, and
 * show adds a banner to the layout and waits for its first child.
 */
package com.garlalin.androidsdk.banners;

import static com.garlalin.androidsdk.StoredAds.await;
import static com.garlalin.androidsdk.StoredAds.awaitRendered;
import static com.garlalin.androidsdk.StoredAds.fill;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.mraid.MraidWebView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZedoStaticBannerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LinearLayout layout = new LinearLayout(activity);

    private View show(String alias) {
        ZedoStaticBanner banner = new ZedoStaticBanner(activity);
        layout.addView(banner);
        banner.displayAd(alias);
        // The ad view is added asynchronously, so this waits for it to appear.
        await(() -> banner.getChildCount() > 0);
        return banner.getChildAt(0);
    }

    @Test
    public void displayAdShowsTheNextStoredAdAndOpensItsClickUrl() {
        Application app = fill("static19", "c11d21");
        // The next ad is read before display so it can be compared with what gets shown and
        // reported.
        AdIndex next = AdIndexDao.getInstance(app).findNextAd("static19");
        activity.setContentView(layout);

        View ad = show("static19");

        assertTrue(ad instanceof ImageView);
        // Displaying consumes the ad, so the store now returns a different one.
        assertNotEquals(next.getId(), AdIndexDao.getInstance(app).findNextAd("static19").getId());
        Intent rendered = shadowOf(app).getNextStartedService();
        assertEquals("com.garlalin.androidsdk.adrendered", rendered.getAction());
        assertEquals(next.getId(), rendered.getLongExtra("_id", 0));
        ad.performClick();
        // A click starts an activity for the ad's stored click URL.
        assertEquals("http://track.adnetwork.example/click/1001", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void gifHtmlAndThirdPartyAdsShowInTheirViews() {
        // Each zedo id gets a different kind of ad from StandInServers, as the asserted views
        // show.
        fill("gif19", "c11d22");
        fill("html19", "c11d23");
        fill("third19", "c11d24");
        activity.setContentView(layout);

        View gif = show("gif19");
        View html = show("html19");

        // The class must be WebView itself, not its MraidWebView subclass.
        assertEquals(WebView.class, gif.getClass());
        assertTrue(shadowOf((WebView) gif).getLastLoadDataWithBaseURL().data.contains("1003_banner.gif"));
        assertTrue(html instanceof MraidWebView);
        assertTrue(shadowOf((WebView) html).getLastLoadDataWithBaseURL().data.contains("window.mraid"));
        assertTrue(show("third19") instanceof AdView);
    }

    @Test
    public void gifPageHasAFileBaseAndALinkThatNoAppHandlesOpensNothing() {
        fill("gifb19", "c11d22");
        activity.setContentView(layout);
        WebView gif = (WebView) show("gifb19");

        assertEquals("file:///", shadowOf(gif).getLastLoadDataWithBaseURL().baseUrl);
        // With checkActivities on, starting an activity that nothing resolves throws, so the true
        // result shows the link was handled without opening anything.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(gif).getWebViewClient().shouldOverrideUrlLoading(gif, "market://details?id=com.example.app"));
    }

    @Test
    public void thirdPartyAdOfAnotherNetworkShowsNothing() throws InterruptedException {
        Application app = fill("other19", "c11d26");
        ZedoStaticBanner banner = new ZedoStaticBanner(activity);
        activity.setContentView(banner);

        banner.displayAd("other19");
        // The other network's ad is still consumed from the store.
        await(() -> AdIndexDao.getInstance(app).findNextAd("other19") == null);
        // The sleep and idle give any late view creation time to post, and the banner still stays
        // empty.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void noStoredAdTellsTheListenerAndReportsMinusOne() {
        boolean[] told = new boolean[1];
        ZedoStaticBanner banner = new ZedoStaticBanner(activity);
        banner.setZedoBannerListener(() -> told[0] = true);
        activity.setContentView(banner);

        banner.displayAd("none19");

        // With nothing stored, a -1 report is still sent and the listener is called.
        assertEquals(-1, awaitRendered(activity.getApplication()));
        assertTrue(told[0]);
    }
}
