// Stand-in for Google Play services' AdView (the third-party ad service is not rebuilt here): a
// plain frame that keeps its unit id and size and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        // Google's AdView throws IllegalStateException on a second call; this one overwrites.
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
    }
}
