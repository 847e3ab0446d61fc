/*
 * Drives MraidWebView through its JavaScript bridge, the way an ad's script does. expand moves the
 * view into a dialog, and dismissing the dialog gives it back to its parent. resize and close
 * change the measured size and tell the listener, and close asks the host to close when there is
 * nothing to undo. createCalendarEvent starts an edit activity only when one can handle it. The
 * main looper is idled after each bridge call, since the work is posted to the UI thread.
 */
package com.garlalin.androidsdk.mraid;

import static com.garlalin.androidsdk.StoredAds.await;
import static com.garlalin.androidsdk.StoredAds.fill;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;

import com.garlalin.androidsdk.banners.ZedoStaticBanner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MraidWebViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> told = new ArrayList<String>();
    /**
     * Each callback adds its name, so tests can check both which callbacks ran and in what order.
     */
    private final MraidListener listener = new MraidListener() {
        public void mraidAdClosed() { told.add("closed"); }
        public void mraidAdExpanded() { told.add("expanded"); }
        public void mraidAdResized() { told.add("resized"); }
    };

    /** The bridge that xmraid.js calls. */
    private static MraidWebView.ExpandHost bridge(MraidWebView ad) {
        return (MraidWebView.ExpandHost) shadowOf(ad).getJavascriptInterface("ZedoMraidBridge");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MraidWebView inline() {
        MraidWebView ad = new MraidWebView(activity);
        ad.setMraidListener(listener);
        // A 320 × 50 inline size gives resize and close a known width to change and restore.
        activity.setContentView(ad, new ViewGroup.LayoutParams(320, 50));
        return ad;
    }

    @Test
    public void expandMovesTheAdIntoTheDialogAndDismissGivesItBack() {
        fill("mraid23", "c11d23");
        ZedoStaticBanner banner = new ZedoStaticBanner(activity);
        activity.setContentView(banner);
        banner.displayAd("mraid23");
        await(() -> banner.getChildCount() > 0);
        MraidWebView ad = (MraidWebView) banner.getChildAt(0);
        // The original params are kept to show that the same object is restored after the dialog
        // closes.
        ViewGroup.LayoutParams inlineParams = ad.getLayoutParams();
        ad.setMraidListener(listener);

        bridge(ad).expand();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The ad's root view being the dialog's decor view shows it now lives in the dialog
        // window.
        assertSame(dialog.getWindow().getDecorView(), ad.getRootView());
        assertEquals("expanded", bridge(ad).getState());
        dialog.dismiss();
        idle();

        // The ad is back in the same banner, with its original params.
        assertSame(banner, ad.getParent());
        assertSame(inlineParams, ad.getLayoutParams());
        // Expand and dismiss give only expanded and closed, with no resized.
        assertEquals("[expanded, closed]", told.toString());
    }

    @Test
    public void closeUndoesAResizeElseAsksTheHostToClose() {
        MraidWebView ad = inline();
        // This listener is called when close has no resize to undo.
        ad.setHtmlAdViewListener(() -> told.add("close requested"));

        bridge(ad).resize(300, 250);
        idle();
        // The measured width follows the resize to 300.
        assertEquals(300, ad.getMeasuredWidth());
        bridge(ad).close();
        idle();
        // The first close undoes the resize, back to 320, and reports closed.
        assertEquals(320, ad.getMeasuredWidth());
        // With nothing left to undo, this close goes to the host listener.
        bridge(ad).close();
        idle();

        assertEquals("[resized, closed, close requested]", told.toString());
    }

    @Test
    public void calendarEventOpensTheCalendarWhenOneCanHandleIt() throws Exception {
        MraidWebView ad = inline();
        // Nothing handles the edit intent yet, so no activity starts.
        bridge(ad).createCalendarEvent("Final", "Mumbai", "Cricket", 1000L, 2000L);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName calendar = new ComponentName("com.android.calendar", "com.android.calendar.EditEventActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addDataType("vnd.android.cursor.item/event");
        // Registering an edit activity for event items lets the calendar intent resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(calendar);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(calendar, filter);
        bridge(ad).createCalendarEvent("Final", "Mumbai", "Cricket", 1000L, 2000L);
        idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The third argument becomes the event title, and 1000 becomes the begin time.
        assertEquals("Cricket", started.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1000L, started.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
