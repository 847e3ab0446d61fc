/*
 * Tells the MRAID web view's listener, if one is set, that the ad was resized.
 */
package com.garlalin.androidsdk.mraid;

final class ResizedRunnable implements Runnable {

    private MraidWebView.ExpandHost host;

    ResizedRunnable(MraidWebView.ExpandHost host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        if (host.webView.mraidListener != null) {
            host.webView.mraidListener.mraidAdResized();
        }
    }

}
