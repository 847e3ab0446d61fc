package com.garlalin.androidsdk.banners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class StickyBannerWebViewClient extends WebViewClient {

    private View banner;

    StickyBannerWebViewClient(final View view) {
        super();
        banner = view;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
    }

    /**
     * Every URL the ad navigates to is opened in an external browsable activity; a URL that no
     * app handles is dropped. Returning true stops the WebView from loading it itself.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);

        try {
            banner.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }
}
