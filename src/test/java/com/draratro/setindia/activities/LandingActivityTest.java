/*
 * Drives LandingActivity under Robolectric, with shared preferences, saved models and
 * StandInServers prepared first, then checks what it shows and starts. The saved country code
 * picks the normal or the foreign layout. Tabs, the menu panel, the second-screen frame and the
 * help dialogs are checked by clicking and reading visibility or selection. A detected channel
 * stored in sony_pref, together with saved programme rows whose times lie around the present,
 * decides whether the programme pop-up appears; its image and the ad pop-up both open
 * WebViewActivity with the link and post a link_clicked log.
 */
package com.draratro.setindia.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.draratro.setindia.R;
import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.host.StandInServers;
import com.draratro.setindia.models.*;
import com.draratro.setindia.services.EpgService;
import com.google.gson.Gson;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    /**
     * One hour in milliseconds, used to place programme times around the current clock.
     */
    private static final long HOUR = 3600000;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StandInServers.start();
        StandInServers.reset();
    }

    // As SplashActivity's launch() starts it.
    private ActivityController<LandingActivity> start() {
        // setup takes the activity through create, start and resume with the same intent
        // SplashActivity sends.
        return Robolectric.buildActivity(LandingActivity.class, new Intent(app, LandingActivity.class)).setup();
    }

    private void detect(String channel) {
        // commit writes synchronously, so the flags are in place before the next start or resume
        // reads them.
        app.getSharedPreferences("sony_pref", 0).edit().putBoolean("has_detected", true).putString("sd_or_hd", channel).commit();
    }

    private void assertOpens(LandingActivity a, View image, String url) {
        image.performClick();
        // Takes the most recent activity the click started; it must be WebViewActivity carrying
        // the link under web_url.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(url, web.getStringExtra("web_url"));
    }

    private void assertLogged(String url) throws Exception {
        // Waits up to 5000 ms for the click log and reads the first hit.
        StandInServers.Hit hit = StandInServers.awaitHits(StandInServers.LOG_HOST, "/app/log/link_clicked/", 1, 5000).get(0);
        assertEquals("POST", hit.method);
        assertEquals(url, new JSONObject(hit.body).getString("link"));
    }

    @Test
    public void landingOpensBoundForIndiaWithHelpEpgServiceAndForegroundFlag() throws Exception {
        SonyDataManager.init(app).saveCountryCode("in");
        ActivityController<LandingActivity> c = start();
        LandingActivity a = c.get();
        // Every View-typed field must be bound after setup; a missing one fails with that field's
        // name as the message.
        for (Field f : LandingActivity.class.getDeclaredFields()) {
            if (View.class.isAssignableFrom(f.getType())) assertNotNull(f.getName(), f.get(a));
        }
        assertEquals(View.VISIBLE, a.normalLayout.getVisibility());
        assertEquals(View.GONE, a.foreignLayout.getVisibility());
        assertEquals(View.VISIBLE, a.initialDialog.getVisibility());
        // Starting the landing screen must also start EpgService.
        assertEquals(EpgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SharedPreferences pref = app.getSharedPreferences("bgfgPref", 0);
        // bgfg must be true while resumed and false after pause; each default is the opposite of
        // the expected value, so a missing key fails.
        assertTrue(pref.getBoolean("bgfg", false));
        c.pause();
        assertFalse(pref.getBoolean("bgfg", true));
    }

    @Test
    public void otherCountryGetsTheForeignLayout() {
        SonyDataManager.init(app).saveCountryCode("gb");
        LandingActivity a = start().get();
        assertEquals(View.VISIBLE, a.foreignLayout.getVisibility());
        assertEquals(View.GONE, a.normalLayout.getVisibility());
    }

    @Test
    public void tappedTabAloneIsSelectedAndHeaderGoesBackToTheFirst() {
        LandingActivity a = start().get();
        View[] tabs = {a.mShowsTab, a.mVideosTab, a.mEpisodesTab, a.mScheduleTab};
        for (View tapped : tabs) {
            tapped.performClick();
            // After each tap exactly the tapped tab is selected, so selection from the previous
            // tap must be cleared.
            for (View tab : tabs) assertEquals(tab == tapped, tab.isSelected());
        }
        a.headerImage.performClick();
        assertTrue(a.mShowsTab.isSelected());
        assertFalse(a.mScheduleTab.isSelected());
    }

    @Test
    public void menuButtonOpensThePanelAndASecondTapClosesIt() {
        LandingActivity a = start().get();
        a.menuClose.performClick();
        // The panel animates, so its state is read only after settle has stepped it.
        assertEquals(PanelState.EXPANDED, settle(a, PanelState.EXPANDED));
        assertEquals(View.VISIBLE, a.menuClosetwo.getVisibility());
        a.menuClose.performClick();
        assertEquals(PanelState.COLLAPSED, settle(a, PanelState.COLLAPSED));
        assertEquals(View.GONE, a.menuClosetwo.getVisibility());
    }

    private PanelState settle(LandingActivity a, PanelState wanted) {
        // Up to 200 frames of 16 ms, about 3.2 s of looper time; computeScroll is called by hand
        // because no drawing pass advances the panel's scroller.
        for (int i = 0; i < 200 && a.mLayout.getPanelState() != wanted; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            a.mLayout.computeScroll();
        }
        return a.mLayout.getPanelState();
    }

    @Test
    public void secondScreenFrameTakesThePagersPlaceUntilClosed() {
        LandingActivity a = start().get();
        a.mSecondScreen.performClick();
        assertEquals(View.VISIBLE, a.secondScreenFrag.getVisibility());
        assertEquals(View.GONE, a.mtopPagerLayout.getVisibility());
        a.secScreenClose.performClick();
        assertEquals(View.GONE, a.secondScreenFrag.getVisibility());
        assertEquals(View.VISIBLE, a.mtopPagerLayout.getVisibility());
    }

    @Test
    public void helpWalksThroughOnceAndNotOnTheNextStart() {
        LandingActivity a = start().get();
        a.findViewById(R.id.ok_img).performClick();
        assertEquals(View.GONE, a.initialDialog.getVisibility());
        assertEquals(View.VISIBLE, a.mHelplayout1.getVisibility());
        a.findViewById(R.id.next_txt1).performClick();
        assertEquals(View.GONE, a.mHelplayout1.getVisibility());
        assertEquals(View.VISIBLE, a.mHelpDialog2Layout.getVisibility());
        a.findViewById(R.id.next_txt2).performClick();
        assertEquals(View.GONE, a.mHelpDialog2Layout.getVisibility());
        // A fresh start after the walkthrough must skip the initial dialog, so finishing the help
        // is remembered across starts.
        assertEquals(View.GONE, start().get().initialDialog.getVisibility());
    }

    @Test
    public void adBroadcastShowsThePopUpThatOpensAndLogsTheAd() throws Exception {
        LandingActivity a = start().get();
        String url = "http://ads.example/offer";
        // Built through Gson from JSON, so only channel, name and url are set.
        AdDetail ad = new Gson().fromJson("{\"channel\":\"Sony SD\",\"name\":\"Offer\",\"url\":\"" + url + "\"}", AdDetail.class);
        app.sendBroadcast(new Intent("com.pridevan.sonyset.AdFilter").putExtra("ad_pop_up_key", ad));
        // Idling runs the broadcast receiver before the pop-up is checked.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.mAdDetctionPopUp.getVisibility());
        assertOpens(a, a.mAdDetectionImage, url);
        assertLogged(url);
        a.mAdPopUpCloseBtn.performClick();
        assertEquals(View.GONE, a.mAdDetctionPopUp.getVisibility());
    }

    @Test
    public void detectedChannelShowsTheProgrammeOnAirWithItsImageThatOpensAndLogsItsLink() throws Exception {
        long now = System.currentTimeMillis();
        // The two times lie one hour either side of now, so the programme is on air.
        new ProgramItem("Show", String.valueOf(now + HOUR), String.valueOf(now - HOUR), "Drama").save();
        ProgramPopUpImage image = new ProgramPopUpImage(StandInServers.POPUP);
        image.save();
        new ProgramItemDetail("1", "Show", "http://sd.example/show", image, "", "Sony SD", null).save();
        detect("Sony SD");
        LandingActivity a = start().get();
        assertEquals(View.VISIBLE, a.mDetctionPopUp.getVisibility());
        Drawable placeholder = a.mDetectionImage.getDrawable();
        // Waits for the image request to reach the server, then polls up to 250 times, about 5 s,
        // until a new drawable replaces the placeholder.
        StandInServers.awaitHits(StandInServers.EPG_HOST, "/sony_set/images/popup.png", 1, 5000);
        for (int i = 0; i < 250 && a.mDetectionImage.getDrawable() == placeholder; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A bitmap 100 pixels wide shows the downloaded image is displayed, not the placeholder.
        assertEquals(100, ((BitmapDrawable) a.mDetectionImage.getDrawable()).getBitmap().getWidth());
        assertOpens(a, a.mDetectionImage, "http://sd.example/show");
        assertLogged("http://sd.example/show");
        a.mPopUpCloseBtn.performClick();
        assertEquals(View.GONE, a.mDetctionPopUp.getVisibility());
    }

    @Test
    public void programmePopUpOnlyForTheDetectedChannelsProgrammeOnAirNow() {
        long now = System.currentTimeMillis();
        // The first Old entry's times are one and two hours in the past and the second's one and
        // two hours ahead, so neither is on air; only the HD entry Now is.
        new ProgramItem("Old", String.valueOf(now - HOUR), String.valueOf(now - 2 * HOUR), "Drama").save();
        new ProgramItemDetail("1", "Old", "http://sd.example/old", new ProgramPopUpImage("p.png"), "", "Sony SD", null).save();
        new ProgramItem("Old", String.valueOf(now + 2 * HOUR), String.valueOf(now + HOUR), "Drama").save();
        new HDProgramItem("Now", String.valueOf(now + HOUR), String.valueOf(now - HOUR), "Drama").save();
        new HDProgramItemDetail("2", "Now", "http://hd.example/now", new HDProgramPopUpImage("p.png"), "", "Sony HD", null).save();
        ActivityController<LandingActivity> c = start();
        // No detection saved yet, so no pop-up.
        assertEquals(View.GONE, c.get().mDetctionPopUp.getVisibility());
        detect("Sony SD");
        // Pause and resume make the activity read the detection again; SD is detected, but no SD
        // programme is on air.
        c.pause().resume();
        assertEquals(View.GONE, c.get().mDetctionPopUp.getVisibility());
        detect("Sony HD");
        c.pause().resume();
        // Only the HD detection matches a programme on air now, and its link is the one opened.
        assertEquals(View.VISIBLE, c.get().mDetctionPopUp.getVisibility());
        assertOpens(c.get(), c.get().mDetectionImage, "http://hd.example/now");
    }
}
