/*
 * Clears and hides the sticky banner when run, but only while the banner reports that it is
 * attached.
 */
package com.garlalin.androidsdk.banners;

import android.view.View;

final class HideBannerRunnable implements Runnable {
    private ZedoStickyBanner banner;

    HideBannerRunnable(final ZedoStickyBanner view) {
        banner = view;
    }

    @Override
    public final void run() {
        if (banner.isBannerAttached()) {
            banner.removeAllViews();
            banner.setVisibility(View.GONE);
        }
    }
}
