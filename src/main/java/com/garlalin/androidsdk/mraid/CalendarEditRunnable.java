/*
 * Opens a calendar edit intent from the MRAID web view's context when the view reports it can
 * handle the intent, and logs an error otherwise.
 */
package com.garlalin.androidsdk.mraid;

import android.content.Intent;
import android.util.Log;

final class CalendarEditRunnable implements Runnable {

    private MraidWebView.ExpandHost host;
    private Intent intent;

    CalendarEditRunnable(MraidWebView.ExpandHost host, Intent intent) {
        super();
        this.host = host;
        this.intent = intent;
    }

    @Override
    public void run() {
        if (host.webView.canHandleIntent(intent)) {
            host.webView.getContext().startActivity(intent);
        } else {
            Log.e("ZedoMraidWebView", "Unable to start activity for calendary edit.");
        }
    }

}
