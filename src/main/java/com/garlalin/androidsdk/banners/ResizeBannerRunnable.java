/*
 * When run on an attached banner, recomputes the ad view's size to fit the current screen width
 * and applies it through the view's LinearLayout parameters; otherwise it only logs.
 */
package com.garlalin.androidsdk.banners;

import android.util.Log;
import android.util.Pair;
import android.widget.LinearLayout;

import com.garlalin.androidsdk.data.model.AdUtils;

final class ResizeBannerRunnable implements Runnable {
    private ZedoStickyBanner banner;

    ResizeBannerRunnable(final ZedoStickyBanner view) {
        banner = view;
    }

    @Override
    public final void run() {
        if (banner.isBannerAttached()) {
            //store max w from activity
            banner.mMaxWidth = AdUtils.getScreenWidth(banner.getContext());
            // The banner's own height is passed as the height limit, so only the screen width can
            // shrink the fitted size.
            Pair<Integer, Integer> pair = banner.calculateAspectRatioFit(
                    banner.mBannerWidth, banner.mBannerHeight, banner.mMaxWidth, banner.mBannerHeight);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner.mStickyView.getLayoutParams();
            // Without existing parameters there is nothing to update, so the view keeps its
            // current size.
            if(lp == null) {
                Log.e(ZedoStickyBanner.TAG, "onConfigurationChanged, layoutParams found null! returning!");
            } else {
                lp.width = pair.first;
                lp.height = pair.second;
                banner.mStickyView.setLayoutParams(lp);
            }
        }
        else {
            Log.e(ZedoStickyBanner.TAG, "Configuration changed! BUT Banner NOT attached");
        }
    }
}
