/*
 * Runs an MRAID ad page in a WebView and carries out the page's requests. The JavaScript bridge
 * ExpandHost reads state directly but posts every change (expand, resize, close, calendar) to the
 * view's thread. The state lives in fields here: a non-null expandDialog means expanded,
 * resizeWidth other than -1 means resized, and otherwise the state is default. closeAd undoes
 * whichever state is current. The dialog's dismiss handler returns the view to originalParent with
 * originalLayoutParams, so both must be set before an expand shows the dialog.
 */
package com.garlalin.androidsdk.mraid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.garlalin.androidsdk.data.model.AdUtils;

/**
 * Shows an MRAID ad. The page's window.mraid (xmraid.js) calls the ExpandHost bridge, which posts
 * the actions to the main thread.
 */
public class MraidWebView extends WebView {

    /**
     * Asked to close the ad when the page calls mraid.close() while neither expanded nor resized.
     */
    public interface HtmlAdViewListener {
        void onCloseRequested();
    }

    /**
     * Told when an expand or resize ends; may be null, and every call site checks it.
     */
    MraidListener mraidListener;
    private HtmlAdViewListener htmlAdViewListener;
    /**
     * Fixed at construction and reported to the page by getPlacementType.
     */
    private boolean interstitial;

    /**
     * Where the view sat before expanding; onDismiss adds it back there with the saved params.
     */
    ViewGroup originalParent;
    ViewGroup.LayoutParams originalLayoutParams;
    /**
     * getState reports "expanded" while this is non-null, and onDismiss sets it back to null.
     */
    ExpandDialog expandDialog;

    /**
     * The size in dp asked for by mraid.resize(); -1 while the ad keeps its own size.
     */
    int resizeWidth = -1;
    int resizeHeight = -1;

    public MraidWebView(Context context) {
        // Defaults to an inline placement.
        this(context, false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public MraidWebView(Context context, boolean interstitial) {
        super(context);
        this.interstitial = interstitial;
        // The MRAID script needs JavaScript, and without it the bridge is never called.
        getSettings().setJavaScriptEnabled(true);
        // xmraid.js calls the bridge under this name
        addJavascriptInterface(new ExpandHost(this), "ZedoMraidBridge");
    }

    /**
     * Loads the ad's page, which carries the MRAID script.
     */
    public void loadHtml(String html) {
        // A null base URL gives the page an about:blank origin, and the text is read as UTF-8.
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public void setHtmlAdViewListener(HtmlAdViewListener htmlAdViewListener) {
        this.htmlAdViewListener = htmlAdViewListener;
    }

    boolean canHandleIntent(Intent intent) {
        // True when at least one activity can handle the intent, so starting it will find a
        // target.
        return !getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Measures the view again, at the resized size while one is set.
     */
    void relayout() {
        // requestLayout triggers onMeasure below, which picks up resizeWidth and resizeHeight.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only resizeWidth marks a resize. closeAd resets just that field, so resizeHeight may
        // keep an old value, which is then ignored.
        if (resizeWidth == -1) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // Ignores the parent's specs: resize(320, 50) at density 2 measures 640 by 100 px.
            setMeasuredDimension(AdUtils.dpToPx(getContext(), resizeWidth), AdUtils.dpToPx(getContext(), resizeHeight));
        }
    }

    /**
     * mraid.close(): an expanded ad goes back inline, a resized one back to its own size; otherwise
     * the HtmlAdViewListener is asked to close the ad.
     */
    void closeAd() {
        if (expandDialog != null) {
            // the dialog gives the view back and tells the listener
            expandDialog.dismiss();
        } else if (resizeWidth != -1) {
            // Reset before relayout so onMeasure falls back to the parent's specs.
            resizeWidth = -1;
            relayout();
            if (mraidListener != null) {
                mraidListener.mraidAdClosed();
            }
        } else if (htmlAdViewListener != null) {
            // When the ad is neither expanded nor resized and no listener is set, the call does
            // nothing.
            htmlAdViewListener.onCloseRequested();
        }
    }

    /**
     * Shows the expanded ad full screen. Dismissing it (mraid.close() or back) puts the view back
     * into its original parent with its original layout params.
     */
    final class ExpandDialog extends Dialog implements DialogInterface.OnDismissListener {

        private AdViewHolder holder;

        ExpandDialog(Context context, AdViewHolder holder) {
            // A full-screen theme with no title bar and a translucent window.
            super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            this.holder = holder;
            // Every dismissal, whether by close or by the back key, runs onDismiss.
            setOnDismissListener(this);
        }

        void setExpandedView(View view) {
            // The expanded view fills the whole dialog.
            setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            ((ViewGroup) holder.view.getParent()).removeView(holder.view);
            // The view was detached from the dialog just before this, because addView throws for a
            // view that still has a parent.
            originalParent.addView(holder.view, originalLayoutParams);
            // Cleared so getState no longer reports "expanded" and closeAd stops dismissing a
            // dialog.
            expandDialog = null;
            if (mraidListener != null) {
                mraidListener.mraidAdClosed();
            }
        }
    }

    /**
     * The JavaScript bridge. Its methods run on the WebView's bridge thread, so every action is
     * posted to the main thread.
     */
    public static final class ExpandHost {

        MraidWebView webView;

        ExpandHost(MraidWebView webView) {
            this.webView = webView;
        }

        @JavascriptInterface
        public String getState() {
            // Expanded takes precedence over resized when both hold.
            if (webView.expandDialog != null) {
                return "expanded";
            }
            return webView.resizeWidth != -1 ? "resized" : "default";
        }

        @JavascriptInterface
        public String getPlacementType() {
            return webView.interstitial ? "interstitial" : "inline";
        }

        @JavascriptInterface
        public void expand() {
            // The view is wrapped now and handed to ExpandRunnable, which is posted to the view's
            // thread.
            webView.post(new ExpandRunnable(this, new AdViewHolder(webView)));
        }

        /**
         * width and height in dp.
         */
        @JavascriptInterface
        public void resize(int width, int height) {
            // Stored before posting, so onMeasure uses the new size once layout runs; resize(300,
            // 250) measures 300 by 250 dp.
            webView.resizeWidth = width;
            webView.resizeHeight = height;
            // Runnables posted to a view run in posting order, so ResizedRunnable always precedes
            // PostLayoutRunnable.
            webView.post(new ResizedRunnable(this));
            webView.post(new PostLayoutRunnable(this));
        }

        @JavascriptInterface
        public void close() {
            // Posted because closeAd changes views, which only the main thread may do.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.closeAd();
                }
            });
        }

        /**
         * Opens the calendar's edit screen for the event; start and end in milliseconds.
         */
        @JavascriptInterface
        public void createCalendarEvent(String description, String location, String summary, long start, long end) {
            // ACTION_EDIT with the event MIME type targets the calendar's event editor, pre-filled
            // from the extras below.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra(CalendarContract.Events.TITLE, summary);
            intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, location);
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, start);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
            // Handed to CalendarEditRunnable on the view's thread rather than started here.
            webView.post(new CalendarEditRunnable(this, intent));
        }
    }
}
