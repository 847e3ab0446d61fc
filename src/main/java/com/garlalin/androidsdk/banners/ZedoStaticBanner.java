/*
 * Shows one ad at a time as a child view: a decoded image, a WebView page for GIFs, an
 * MraidWebView for HTML ads, or an AdMob AdView for third-party ads. Ad data arrives through
 * onAdAvailable. It frees the previous child and its bitmap, animation or WebView, then builds the
 * new view from the ad type, sizes it and adds it. It then starts the view's animation and reports
 * the render. A 404 from onError reports a render with id -1 and tells the ZedoBannerListener that
 * no ad is available. The refresh hooks are empty here for subclasses to fill.
 */
package com.garlalin.androidsdk.banners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.mraid.MraidWebView;
import com.garlalin.androidsdk.utils.AdSizeMap;
import com.garlalin.androidsdk.utils.DefaultManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>A view which displays HTML, static images and richmedia banners.</p>
 */

public class ZedoStaticBanner extends BaseBannerView implements View.OnClickListener {

    /**
     * Ids given to the ad child so getImageBanner can find an existing image view with
     * findViewById.
     */
    public static final int ID_IMAGE_BANNER = 1;
    public static final int ID_HTML_BANNER = 2;
    public static final int ID_MRAID_BANNER = 3;

    /**
     * Bitmap decoded for the current image ad; recycled and nulled when that ad is released.
     */
    private Bitmap bmpForImageBanner;

    /**
     * Set by init from the constructor context, which must be an Activity or the cast fails.
     */
    protected Activity mActivity;

    /**
     * The ad view currently shown, or null when the last ad built none.
     */
    private View mStickyView;
    private String mClickUrl;

    private ZedoBannerListener zedoBannerListener;

    /**
     * When true, a new ad view fills its parent instead of taking mBannerWidth by mBannerHeight.
     */
    private boolean forceLayoutDimensions = false;

    public ZedoStaticBanner(Context context) {
        super(context);
        init(context);
    }

    public ZedoStaticBanner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    /**
     * Recycles the bitmap only if not already recycled, then clears both bitmap and drawable so
     * the view keeps no reference to freed pixels.
     */
    private void releaseImageViewResources(ImageView view) {
        if (bmpForImageBanner != null && !bmpForImageBanner.isRecycled()) {
            bmpForImageBanner.recycle();
            bmpForImageBanner = null;
        }
        view.setImageBitmap(null);
        view.setImageDrawable(null);
    }

    /**
     * Cancels the running animation and drops its listener, then detaches all children and frees
     * the old view by type; any other view, such as an AdView, is only detached.
     */
    private void releasePreviousAdResources() {
        if (mCustomAnimation != null) {
            mCustomAnimation.cancel();
            mCustomAnimation.setAnimationListener(null);
            mCustomAnimation = null;
        }

        if (mStickyView != null) {
            removeAllViews();
            if (mStickyView instanceof WebView) {
                releaseWebViewResources((WebView) mStickyView);
            } else if (mStickyView instanceof ImageView) {
                releaseImageViewResources((ImageView) mStickyView);
            }
        }
    }

    /**
     * Detaches the client, clears history and cache, blanks the page, then destroys the view;
     * destroy comes last because a destroyed WebView can't be used. freeMemory runs only below API
     * 19, and about:blank is loaded from API 18 with clearView used before that.
     */
    private void releaseWebViewResources(WebView view) {
        view.setWebViewClient(null);
        view.clearHistory();
        view.clearCache(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            view.freeMemory();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.loadUrl("about:blank");
        } else {
            view.clearView();
        }

        view.removeAllViews();
        view.destroy();
    }

    public void forceLayoutDimensions(boolean val) {
        this.forceLayoutDimensions = val;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected WebView getHtmlBanner(String html) {
        WebView view = new WebView(getContext().getApplicationContext());
        view.setId(ID_HTML_BANNER);
        view.setWebViewClient(new StickyBannerWebViewClient(this));
        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setJavaScriptEnabled(true);
        // A file base URL lets the page load the local GIF it names.
        view.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);
        return view;
    }

    /**
     * Reuses an image child already holding ID_IMAGE_BANNER; only a newly created one gets this
     * banner as its click listener.
     */
    protected ImageView getImageBanner(Bitmap bitmap) {
        ImageView view = (ImageView) findViewById(ID_IMAGE_BANNER);
        if (view == null) {
            view = new ImageView(getContext());
            view.setId(ID_IMAGE_BANNER);
            view.setOnClickListener(this);
        }
        view.setImageBitmap(bitmap);
        return view;
    }

    protected MraidWebView getMraidBanner(String content) {
        // ZedoCustomBanner overrides this to register itself as the MRAID listener.
        MraidWebView mraidBanner = new MraidWebView(mActivity);
        mraidBanner.setId(ID_MRAID_BANNER);
        mraidBanner.loadHtml(content);
        return mraidBanner;
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    protected void init(Context context) {
        mActivity = (Activity) context;
        setGravity(Gravity.CENTER);
    }


    @Override
    void onAdAvailable() {
        setVisibility(View.VISIBLE);

        // Releases the old view before the new one is built; mStickyView then drops it, so an ad
        // that builds no view (an unknown type or third-party network, or bad JSON) shows nothing.
        releasePreviousAdResources();
        mStickyView = null;

        mCustomAnimation = getCustomAnimation(mAnimationType);


        if (DefaultManager.AD_TYPE_STD_BANNER.equalsIgnoreCase(adIndexModel.getAdType())) {
            mClickUrl = adTriggerModel.getClickUrl();

            // animated gifs are shown in a web view
            if (AdUtils.normalizePath(adDisplayModel.getPath()).endsWith(".gif")) {
                String url = "file://" + adDisplayModel.getPath();
                String html = "<html><head><style>body{padding:0px 0px 0px 0px;margin:0px 0px 0px 0px;} img{position: absolute;margin: auto;top: 0;left: 0;right: 0;bottom: 0;width:100%;}" +
                        "</style></head><body><a href=\"" + TextUtils.htmlEncode(mClickUrl == null ? "" : mClickUrl) + "\" target=" + "\"_blank\"><img src=\"" + TextUtils.htmlEncode(url) + "\"/></a></body></html>";
                mStickyView = getHtmlBanner(html);

            } else {

                // decodeFile returns null if the file can't be decoded, which leaves the image
                // view empty.
                bmpForImageBanner = BitmapFactory.decodeFile(adDisplayModel.getPath());
                mStickyView = getImageBanner(bmpForImageBanner);
            }

        } else if (DefaultManager.AD_TYPE_HTML.equalsIgnoreCase(adIndexModel.getAdType())) {
                mStickyView = getMraidBanner(adDisplayModel.getContent());

        } else if (DefaultManager.AD_TYPE_THRID_PARTY.equalsIgnoreCase(adIndexModel.getAdType())) {

            // third party ad parameters as JSON
            String content = adDisplayModel.getContent();
            // Expects an object under 3pads with 3pname, 3pparamid and 3padsize. A missing key or
            // bad JSON throws JSONException, which is printed and leaves no view, as does any
            // network name other than admob_google.
            try {
                JSONObject json = new JSONObject(content);
                JSONObject params = json.getJSONObject("3pads");
                if ("admob_google".equalsIgnoreCase(params.getString("3pname"))) {
                    String adUnitId = params.getString("3pparamid");
                    String adSizeStr = params.getString("3padsize");
                    try {
                        AdView adView = new AdView(getContext());
                        adView.setAdUnitId(adUnitId);
                        adView.setAdSize(AdSizeMap.getAdSize(adSizeStr));
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);
                        mStickyView = adView;
                    } catch (NoClassDefFoundError e) {
                        Log.e(TAG, "Please add AdMod SDK dependency.");
                        e.printStackTrace();
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // No view was built, so nothing is added and no render is reported.
        if (mStickyView == null) {
            return;
        }

        // Set transparent background
        mStickyView.setBackgroundColor(Color.TRANSPARENT);


        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mStickyView.getLayoutParams();
        // Params are created only for a view that has none; forceLayoutDimensions selects
        // MATCH_PARENT both ways, otherwise mBannerWidth by mBannerHeight.
        if (layoutParams == null) {
            if (forceLayoutDimensions != false) {
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new LinearLayout.LayoutParams(mBannerWidth, mBannerHeight);
            }
        }

        /*
        Remove views before adding the ad so that no extra view stays in the background
         */
        removeAllViews();
        addView(mStickyView, layoutParams);

        mStickyView.startAnimation(mCustomAnimation);

        // Reports the render with the ad's id; onError reports -1 instead.
        fireAdRenderedAction(adIndexModel.getId());

    }


    @Override
    public void onClick(View view) {
        // Opens the click URL with ACTION_VIEW. If that throws, the error is logged and the call
        // falls through to the no-action log, which also covers an empty URL.
        if (!TextUtils.isEmpty(mClickUrl)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(mClickUrl));
                getContext().startActivity(intent);
                return;
            } catch (Exception e) {
                Log.e(TAG, "Can't perform click!! Error handling click url '" + mClickUrl + "'");
            }
        }
        Log.e(TAG, "No click action found :(");
    }

    @Override
    void onError(int code) {
        // Ad not found
        if (code == 404) {
            fireAdRenderedAction(-1l);

            if (zedoBannerListener != null) {
                zedoBannerListener.onNoAdsAvailable();
            }
        }
    }

    /**
     * No-op here; ZedoCustomBanner overrides these hooks to stop and restart its refresh loop.
     */
    @Override
    void onScreenOff() {

    }

    @Override
    void onScreenOn() {

    }

    @Override
    void onSdkReady() {

    }

    @Override
    void releaseResources() {
        // Stops pending callbacks and animation on the shown view, then frees it the same way as
        // before a new ad.
        if (mStickyView != null) {
            mStickyView.removeCallbacks(null);
            mStickyView.clearAnimation();
        }

        if (mCustomAnimation != null) {
            mCustomAnimation.cancel();
            mCustomAnimation.setAnimationListener(null);
        }

        releasePreviousAdResources();
    }

    /**
     * Reloads the banner if it has been attached to a window.
     */
    public void reload() {
        if (wasAttachedToWindow) {
            loadAdFromDb("reload");
        }
    }

    /**
     * Sets background color with alpha value. If the view has no background currently a transparent color will be generated first.
     *
     * @param alpha value in range 0-255
     */
    public void setBackgroundAlpha(int alpha) {
        // A view without a background gets a transparent ColorDrawable first, so setAlpha has a
        // drawable to act on.
        if (getBackground() == null) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        getBackground().setAlpha(alpha);
    }

    /**
     * Sets background color for the view
     *
     * @param color String in RGB format
     */
    public void setBackgroundColor(String color) {
        int parsedColor;
        try {
            // Accepts forms Color.parseColor knows, for example #FF0000 or #80FF0000; anything
            // else falls back to transparent.
            parsedColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            parsedColor = Color.TRANSPARENT;
            Log.e(TAG, "Illegal color supplied. Using default banner color.");
        }

        setBackgroundColor(parsedColor);
    }

    public void setZedoBannerListener(ZedoBannerListener listener) {
        this.zedoBannerListener = listener;
    }

    public interface ZedoBannerListener {
        void onNoAdsAvailable();
    }

}
