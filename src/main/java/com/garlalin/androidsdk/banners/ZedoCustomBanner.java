/*
 * Adds a timed refresh loop to the static banner, driven by one Handler message that loads the
 * next ad from the database. The SDK-ready, screen-on, alias-change and MRAID-close callbacks
 * start the loop. Each ad that becomes available schedules the next load when an interval is set.
 * Errors, screen-off, release and reload stop the loop by clearing the queue. Before each load the
 * handler checks the interstitial mode, the MRAID expanded and resized flags, window focus and
 * screen state.
 */
package com.garlalin.androidsdk.banners;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.garlalin.androidsdk.mraid.MraidListener;
import com.garlalin.androidsdk.mraid.MraidWebView;
import com.garlalin.androidsdk.utils.DefaultManager;

import java.lang.ref.WeakReference;

/**
 * An advanced type of {@link ZedoStaticBanner} providing support for auto refreshing the banner
 * using a custom refresh interval set with {@link #setAutoRefreshIntervalInSeconds(int)}
 */

public class ZedoCustomBanner extends ZedoStaticBanner implements MraidListener {

    private static final long FIRST_AD_POLLING_INTERVAL_IN_MILLIS = 2000;

    private static final int MSG_WHAT_LOAD_NEXT_AD = 1;
    private Handler mHandler;

    /**
     * Cleared by the first onAdAvailable; onSdkReady starts the loop while it is still true even
     * when no interval is set.
     */
    private boolean firstTimeRendering = true;

    /**
     * -1 means no auto refresh was requested.
     */
    private long mAutoRefreshMillis = -1;
    private int mAutoRefreshInterValInSec = -1;

    /**
     * Volatile so values written by MRAID listener callbacks are visible to the thread handling
     * refresh messages.
     */
    private volatile boolean mraidAdExpanded;
    private volatile boolean mraidAdResized;

    /**
     * Holds the banner through a weak reference so delayed messages do not keep it reachable; a
     * message arriving after the banner is collected does nothing.
     */
    static final class BannerHandler extends Handler {

        private final WeakReference bannerRef;

        private BannerHandler(ZedoCustomBanner banner) {
            super();
            bannerRef = new WeakReference(banner);
        }

        @Override
        public final void handleMessage(Message message) {
            ZedoCustomBanner banner = (ZedoCustomBanner) bannerRef.get();
            if (banner != null) {

                boolean focus = banner.mActivity.hasWindowFocus();

                // Postpone the next load while an interstitial is showing
                if (DefaultManager.currentInterstitialMode != DefaultManager.INTERSTITIAL_MODE_NONE) {
                    // Retries in five seconds without loading, which keeps the loop alive until
                    // the interstitial is gone.
                    sendMessageDelayed(obtainMessage(MSG_WHAT_LOAD_NEXT_AD), 5000);
                    return;
                }


                // Stop the ad fetch cycle while the mraid ad is expanded or resized
                if (banner.mraidAdExpanded || banner.mraidAdResized) {
                    // Clears the queue; mraidAdClosed restarts it.
                    banner.pauseHandler();


                    return;
                }


                // Loads only when the activity window has focus and the screen is on; otherwise
                // the loop stops until a resume call such as onScreenOn.
                if (focus && banner.isScreenOn()) {
                    banner.loadAdFromDb("handleMessage");
                } else {
                    banner.pauseHandler();
                }

            }
        }
    }

    public ZedoCustomBanner(Context context) {
        super(context);
    }

    public ZedoCustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * First render gives 2000 ms; after that, intervals under 30 s are raised to 30 s, so 10 s
     * gives 30000 ms and 45 s gives 45000 ms.
     */
    private long getNextAdPoolingInterval() {
        return firstTimeRendering ? FIRST_AD_POLLING_INTERVAL_IN_MILLIS : (mAutoRefreshInterValInSec < 30 ? 30 * 1000 : mAutoRefreshMillis);
    }

    private boolean isHandlerRunning() {
        return mHandler.hasMessages(MSG_WHAT_LOAD_NEXT_AD);
    }

    private void pauseHandler() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void prepareToShowNextAd() {
        Message message = mHandler.obtainMessage(MSG_WHAT_LOAD_NEXT_AD);
        mHandler.sendMessageDelayed(message, getNextAdPoolingInterval());
    }

    /**
     * Starts after 500 ms only if no load is queued, so repeated calls do not stack messages.
     */
    private void resumeHandler() {
        if (!isHandlerRunning()) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WHAT_LOAD_NEXT_AD), 500);
        }
    }

    @Override
    public void displayAd(String zedoAlias) {

        if (TextUtils.isEmpty(zedoAlias)) {
            throw new RuntimeException("Parameter \"zedoAlias\" invalid! Please provide a valid zedo alias!");
        }

        // The same alias only restarts a stopped loop; a new alias cancels pending loads and
        // reloads at once.
        if (zedoAlias.equals(mZedoAlias)) {
            if (!isHandlerRunning()) {
                resumeHandler();
            }
        } else {
            this.mZedoAlias = zedoAlias;
            pauseHandler();
            reload();
        }
    }

    @Override
    protected MraidWebView getMraidBanner(String content) {
        MraidWebView mraidBanner = super.getMraidBanner(content);
        mraidBanner.setMraidListener(this);
        return mraidBanner;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        // init runs from the superclass constructor, before this class's field initializers, so
        // mHandler must have no initializer or it would be overwritten.
        mHandler = new BannerHandler(this);
    }

    @Override
    public void mraidAdClosed() {
        mraidAdExpanded = false;
        mraidAdResized = false;

        if (mAutoRefreshInterValInSec != -1) {
            resumeHandler();
        }
    }

    @Override
    public void mraidAdExpanded() {
        mraidAdExpanded = true;
    }

    @Override
    public void mraidAdResized() {
        mraidAdResized = true;
    }

    @Override
    void onAdAvailable() {
        super.onAdAvailable();

        // Cleared before scheduling, so the next delay comes from the refresh interval rather than
        // the first-render delay.
        firstTimeRendering = false;

        // Check if pooling is set, if so reapply
        if (mAutoRefreshInterValInSec != -1) {
            prepareToShowNextAd();
        }

    }

    @Override
    void onError(int code) {
        super.onError(code);
        pauseHandler();
    }

    @Override
    void onScreenOff() {
        pauseHandler();
    }

    @Override
    void onScreenOn() {
        resumeHandler();
    }

    @Override
    void onSdkReady() {
        if (mZedoAlias == null) {
            Log.e(TAG, "Zedo Alias found NULL! Can't render ads!");
        } else {
            emptyResFromServer = false;
            if (firstTimeRendering) {
                resumeHandler();
            } else if (mAutoRefreshInterValInSec != -1) {
                resumeHandler();
            }
        }
    }

    @Override
    void releaseResources() {
        super.releaseResources();
        pauseHandler();
    }

    @Override
    public void reload() {
        // Cancels queued loads first so a pending message does not load a second ad right after
        // the reload.
        pauseHandler();
        super.reload();
    }

    /**
     * Set custom auto refresh interval
     *
     * @param mAutoRefreshInterValInSec interval in seconds, minimum interval can be 30 seconds
     */
    public void setAutoRefreshIntervalInSeconds(int mAutoRefreshInterValInSec) {
        this.mAutoRefreshInterValInSec = mAutoRefreshInterValInSec;
        // Multiplying by 1000L computes in long, so large values do not overflow int; the
        // 30-second floor is applied later in getNextAdPoolingInterval.
        mAutoRefreshMillis = mAutoRefreshInterValInSec * 1000L;
    }
}
