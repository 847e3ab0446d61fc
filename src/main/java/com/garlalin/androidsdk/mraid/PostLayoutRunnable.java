/*
 * Asks the MRAID web view held by its ExpandHost to lay itself out again.
 */
package com.garlalin.androidsdk.mraid;

final class PostLayoutRunnable implements Runnable {

    private MraidWebView.ExpandHost host;

    PostLayoutRunnable(MraidWebView.ExpandHost host) {
        super();
        this.host = host;
    }

    @Override
    public void run() {
        host.webView.relayout();
    }

}
