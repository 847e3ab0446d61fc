/*
 * Checks AdRenderer's sticky banners and interstitial dialogs in one Robolectric activity, which
 * is set up with window focus and destroyed after each test. Ads come from StoredAds.fill or from
 * rows a test inserts itself. awaitRendered gives the ad_index id a banner reported rendering, or
 * -1 when there was none. Banners join the content frame after the TextView each test sets, so the
 * first one sits at child 1; dialogs are found through ShadowDialog. idleFor advances looper time,
 * so delayed polls and animations run without real waiting.
 */
package com.garlalin.androidsdk.utils;

import static com.garlalin.androidsdk.StoredAds.await;
import static com.garlalin.androidsdk.StoredAds.awaitRendered;
import static com.garlalin.androidsdk.StoredAds.fill;
import static com.garlalin.androidsdk.StoredAds.rendered;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlalin.androidsdk.banners.ZedoStickyBanner;
import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.data.model.AdIndexRecord;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.mraid.MraidWebView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdRendererTest {

    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
    private final Activity activity = controller.get();
    private final FrameLayout content = activity.findViewById(android.R.id.content);

    @After
    public void leave() {
        controller.destroy();
    }

    private static void idleFor(long millis) {
        // Moves the main looper's clock on by millis and runs every task that falls due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The frame that holds the ad in the interstitial dialog. */
    private static ViewGroup awaitDialogFrame() {
        await(() -> ShadowDialog.getLatestDialog() != null);
        // The dialog's content view holds the ad frame as its first child, and the ad view is
        // child 0 of that frame.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void stickyFooterJoinsTheContentFrameLastAndShowsTheNextAd() {
        Application app = fill("footer21", "c11d21");
        long next = AdIndexDao.getInstance(app).findNextAd("footer21").getId();
        activity.setContentView(new TextView(activity));

        AdRenderer.showStickyFooter(activity, "footer21");
        ZedoStickyBanner banner = (ZedoStickyBanner) content.getChildAt(1);
        // 500 ms lets the banner's first delayed poll run.
        idleFor(500);

        // The footer reports the ad that findNextAd chose before the render.
        assertEquals(next, awaitRendered(app));
        assertTrue(banner.getChildAt(0) instanceof ImageView);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void stickyHeaderJoinsTheContentFrameOnce() {
        activity.setContentView(new TextView(activity));

        AdRenderer.showStickyHeader(activity, "header21");
        // The second call for the same alias adds no second banner.
        AdRenderer.showStickyHeader(activity, "header21");
        idleFor(500);

        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(1) instanceof ZedoStickyBanner);
        // No ad is stored for header21, so the render reports -1.
        assertEquals(-1, awaitRendered(activity.getApplication()));
    }

    @Test
    public void stickyHeaderAndFooterEachJoinOnceInEitherOrder() {
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        // The first activity gets the header first and the second gets the footer first, each call
        // made twice. Either way the frame ends with the TextView, one header and one footer.
        for (Activity screen : new Activity[] {activity, other.get()}) {
            screen.setContentView(new TextView(screen));
            for (int i = 0; i < 2; i++) {
                if (screen == activity) AdRenderer.showStickyHeader(screen, "both21");
                AdRenderer.showStickyFooter(screen, "both21");
                if (screen != activity) AdRenderer.showStickyHeader(screen, "both21");
            }
            assertEquals(3, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
        }
        other.destroy();
    }

    @Test
    public void detachedStickyHeaderPollsAgainOnlyOnceAttached() throws InterruptedException {
        activity.setContentView(new TextView(activity));
        AdRenderer.showStickyHeader(activity, "paused21");
        ZedoStickyBanner banner = (ZedoStickyBanner) content.getChildAt(1);

        controller.pause();
        banner.detach();
        // a poll would come after 500 ms and its render take some real time
        for (int i = 0; i < 20; i++) {
            idleFor(100);
            Thread.sleep(100);
        }
        // Nothing was rendered while the banner was detached.
        assertEquals(0, rendered(activity.getApplication()));
        controller.resume();
        // Reattaching with the alias and the header type starts polling again; that poll reports
        // -1 because no ad is stored.
        banner.attach("paused21", ZedoStickyBanner.BANNER_TYPE_HEADER);
        idleFor(500);
        assertEquals(-1, awaitRendered(activity.getApplication()));
    }

    @Test
    public void gifInterstitialPageHasAFileBaseAndALinkThatNoAppHandlesOpensNothing() {
        fill("gif22", "c11d22");

        AdRenderer.showFullScreenInterstitial(activity, "gif22");
        WebView gif = (WebView) awaitDialogFrame().getChildAt(0);
        // The page is loaded only after the ad has been read, so the test waits for the load.
        await(() -> shadowOf(gif).getLastLoadDataWithBaseURL() != null);

        assertEquals("file:///", shadowOf(gif).getLastLoadDataWithBaseURL().baseUrl);
        // With checkActivities on, Robolectric throws when an activity is started that no app
        // resolves. The client still claims the market link and closes the dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(gif).getWebViewClient().shouldOverrideUrlLoading(gif, "market://details?id=com.example.app"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void popUpInterstitialShowsTheNextAdAndClosesAfterTheEntryAnimation() {
        Application app = fill("pop22", "c11d21");
        long next = AdIndexDao.getInstance(app).findNextAd("pop22").getId();
        // With the choreographer paused, animation frames run only as looper time moves, so the 16
        // ms steps below drive the entry animation.
        ShadowChoreographer.setPaused(true);

        AdRenderer.showPopUpInterstitial(activity, "pop22");
        ViewGroup frame = awaitDialogFrame();
        // The close button has id 1 and is looked up from the root of the dialog window.
        View close = frame.getRootView().findViewById(1);

        assertTrue(frame.getChildAt(0) instanceof ImageView);
        // 1 while a pop-up is up; the other tests show 0 for full screen and -1 after closing.
        assertEquals(1, DefaultManager.currentInterstitialMode);
        // Hidden until the entry animation ends; 40 frames of 16 ms give it 640 ms.
        assertEquals(View.GONE, close.getVisibility());
        for (int i = 0; i < 40; i++) idleFor(16);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(next, awaitRendered(app));
        close.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(-1, DefaultManager.currentInterstitialMode);
    }

    @Test
    public void popUpInterstitialFitsTheHeightLeftByTheStatusAndNavigationBars() {
        // A 300x600 ad inserted directly and marked ready, so no download is needed and its height
        // exceeds the space on screen.
        AdIndex index = new AdIndex();
        index.setAlias("tall22");
        index.setAdId(9001);
        index.setType("stdBanner");
        index.setDtc(System.currentTimeMillis());
        AdIndexRecord trigger = new AdIndexRecord();
        trigger.setAdIndexId(AdIndexDao.getInstance(activity).insert(index));
        AdTriggerDao.getInstance(activity).insert(trigger);
        AdUtils display = new AdUtils();
        display.setAdId(9001);
        display.setReady(true);
        display.setWidth(300);
        display.setHeight(600);
        AdDisplayDao.getInstance(activity).insert(display);

        AdRenderer.showPopUpInterstitial(activity, "tall22");

        // 470 px high screen (Robolectric's default 320x470 dp, mdpi) less the 24 px status bar
        // and the 48 px navigation bar, plus the 25 px left for the close button
        assertEquals(470 - 24 - 48 + 25, awaitDialogFrame().getLayoutParams().height);
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void fullScreenInterstitialShowsAnMraidAdOverTheWholeScreen() {
        fill("full22", "c11d23");

        AdRenderer.showFullScreenInterstitial(activity, "full22");
        ViewGroup frame = awaitDialogFrame();

        assertTrue(frame.getChildAt(0) instanceof MraidWebView);
        // Full screen keeps MATCH_PARENT rather than a computed height.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().height);
        assertEquals(0, DefaultManager.currentInterstitialMode);
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void noStoredAdReportsMinusOneAndShowsNoDialog() {
        AdRenderer.showPopUpInterstitial(activity, "none22");

        assertEquals(-1, awaitRendered(activity.getApplication()));
        // No dialog is created when the alias has no stored ad.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
