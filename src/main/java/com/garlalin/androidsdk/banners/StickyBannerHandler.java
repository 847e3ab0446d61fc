/*
 * Drives the banner's refresh loop on the given Looper. Each message either pauses the loop,
 * reschedules itself, or starts a RenderAdAsyncTask that loads the next ad. It shares state with
 * the banner through the banner's fields: it marks the handler as running and reads the flags for
 * an empty server reply, an expanded or resized MRAID ad, window focus and screen state.
 */
package com.garlalin.androidsdk.banners;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garlalin.androidsdk.utils.DefaultManager;

final class StickyBannerHandler extends Handler {

    private ZedoStickyBanner banner;

    StickyBannerHandler(final ZedoStickyBanner view, Looper looper) {
        super(looper);
        banner = view;
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // This is set on every message, before any branch is chosen.
        banner.isHandlerRunning = true;
        if (banner.emptyResFromServer) {
            banner.pauseHandler();
        } else if (DefaultManager.currentInterstitialMode != DefaultManager.INTERSTITIAL_MODE_NONE) {
            // An interstitial is showing, try again in 5 seconds
            Message msgN = Message.obtain();
            msgN.what = 0;
            // Code 0 repeats this same check after 5000 ms.
            sendMessageDelayed(msgN, 5000);
        } else if (banner.mraidAdExpanded || banner.mraidAdResized) {
            // An MRAID ad is expanded or resized, stop refreshing
            banner.pauseHandler();
        }
        else {
            // Rendering needs both window focus and a screen that is on; otherwise the loop pauses
            // instead of retrying.
            if (banner.mActivity.hasWindowFocus() && banner.isScreenOn) {
                banner.mRenderAdAsyncTask = new ZedoStickyBanner.RenderAdAsyncTask(banner);
                banner.mRenderAdAsyncTask.execute((Void) null);
            }
            else {
                banner.pauseHandler();
            }
        }
    } //end of handleMsg
}
