/*
 * Tells the MRAID listener the ad expanded. Then, if the web view is attached, it moves the
 * holder's view out of that parent into a new ExpandDialog and records the parent and layout
 * params on the web view. An unattached web view still notifies the listener but shows no dialog.
 */
package com.garlalin.androidsdk.mraid;

import android.view.ViewGroup;

final class ExpandRunnable implements Runnable {

    private MraidWebView.ExpandHost host;
    private AdViewHolder holder;

    ExpandRunnable(MraidWebView.ExpandHost host, AdViewHolder holder) {
        super();
        this.host = host;
        this.holder = holder;
    }

    @Override
    public void run() {
        if (null != host.webView.mraidListener) {
            host.webView.mraidListener.mraidAdExpanded();
        }
        if (host.webView.getParent() != null) {
            ViewGroup parent = (ViewGroup) host.webView.getParent();
            parent.removeView(holder.view);
            host.webView.originalParent = parent;
            host.webView.originalLayoutParams = holder.view.getLayoutParams();
            host.webView.expandDialog = host.webView.new ExpandDialog(host.webView.getContext(), holder);
            host.webView.expandDialog.setExpandedView(holder.view);
            host.webView.expandDialog.show();
        }
    }

}
