/*
 * Static entry points that show interstitial dialogs and sticky header or footer banners in an
 * activity. Each interstitial call builds a new InterstitialDialog, sets its animation and starts
 * loading. Sticky calls first search the activity's content frame for a banner already placed at
 * the matching edge and reuse it. Only a newly built banner receives the animation, colour,
 * opacity and list settings, and attach is called with the alias in both cases. Shorter overloads
 * fill in defaults and forward to the longest one.
 */
package com.garlalin.androidsdk.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.garlalin.androidsdk.banners.InterstitialDialog;
import com.garlalin.androidsdk.banners.ZedoStickyBanner;

public class AdRenderer {

    private static final String TAG = "AdRenderer";

    /**
     * The codes run from 0 to 5 in declaration order, so ANIMATION_NONE is 0 and ANIMATION_FADE_IN
     * is 5.
     */
    public static final int
        ANIMATION_NONE = 0,
        ANIMATION_SLIDE_FROM_BOTTOM = ANIMATION_NONE+1,
        ANIMATION_SLIDE_FROM_TOP = ANIMATION_SLIDE_FROM_BOTTOM+1,
        ANIMATION_EXPAND_FROM_TOP = ANIMATION_SLIDE_FROM_TOP+1,
        ANIMATION_ZOOM_IN = ANIMATION_EXPAND_FROM_TOP+1,
        ANIMATION_FADE_IN = ANIMATION_ZOOM_IN+1;

    private static ZedoStickyBanner getFooterBanner(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        // Assumes the android.R.id.content view is a FrameLayout and that each ZedoStickyBanner
        // child carries FrameLayout.LayoutParams. Either cast throws ClassCastException otherwise.
        FrameLayout rootView = (FrameLayout) viewGroup.findViewById(android.R.id.content);

        // The footer is the content frame's sticky banner laid at the bottom: the last child, or
        // one before when a header joined later. Without one this returns null.
        for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
            View child = rootView.getChildAt(i);
            // The gravity test is exact equality, so a banner with combined gravity such as
            // BOTTOM|CENTER_HORIZONTAL is not treated as a footer here and is returned by
            // getHeaderBanner instead.
            if (child instanceof ZedoStickyBanner && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity == Gravity.BOTTOM) {
                return (ZedoStickyBanner) child;
            }
        }
        return null;
    }

    private static ZedoStickyBanner getHeaderBanner(Activity activity) {
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout rootView = (FrameLayout) viewGroup.findViewById(android.R.id.content);

        // The header is the content frame's sticky banner not laid at the bottom: at index 1, just
        // after the first child, or after the footer when that joined first.
        for (int i = 0; i < rootView.getChildCount(); i++) {
            View child = rootView.getChildAt(i);
            // Scanning from the front, this returns the first sticky banner whose gravity is
            // anything other than exactly BOTTOM.
            if (child instanceof ZedoStickyBanner && ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.BOTTOM) {
                return (ZedoStickyBanner) child;
            }
        }

        return null;
    }

    public static final void showFullScreenInterstitial(Activity activity, String alias) {
        showFullScreenInterstitial(activity, alias, ANIMATION_NONE);
    }

    public static final void showFullScreenInterstitial(Activity activity, String alias, int animationType) {
        // The full-screen variant passes a translucent, title-less full-screen theme, while the
        // pop-up variant uses the dialog's two-argument constructor.
        InterstitialDialog interstitialDialog = new InterstitialDialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, alias);
        interstitialDialog.animationType = animationType;
        interstitialDialog.loadAd();
    }

    public static final void showPopUpInterstitial(Activity activity, String alias) {
        showPopUpInterstitial(activity, alias, ANIMATION_NONE);
    }

    public static final void showPopUpInterstitial(Activity activity, String alias, int animationType) {
        InterstitialDialog interstitialDialog = new InterstitialDialog(activity, alias);
        interstitialDialog.animationType = animationType;
        interstitialDialog.loadAd();
    }

    public static final void showStickyFooter(Activity activity, String alias) {
        // Sticky banners default to ANIMATION_FADE_IN, whereas interstitials default to
        // ANIMATION_NONE.
        showStickyFooter(activity, alias, ANIMATION_FADE_IN);
    }

    public static final void showStickyFooter(Activity activity, String alias, int animationType) {
        // The defaults are a grey "#CCCCCC" background and opacity 0, followed by a null observed
        // list.
        showStickyFooter(activity, alias, animationType, "#CCCCCC", 0);
    }

    public static final void showStickyFooter(Activity activity, String alias, int animationType, String color, int opacity) {
        showStickyFooter(activity, alias, animationType, color, opacity, null);
    }

    public static final void showStickyFooter(Activity activity, String alias, int animationType, String color, int opacity, AbsListView observedList) {
        ZedoStickyBanner zedoStickyBanner = getFooterBanner(activity);
        // An existing footer is reused as it is. The animationType, color, opacity and
        // observedList arguments are then ignored, and only the alias reaches it through attach.
        if (zedoStickyBanner == null) {
            zedoStickyBanner = new ZedoStickyBanner(activity);

            zedoStickyBanner.setAnimationType(animationType);
            zedoStickyBanner.setBackgroundColor(color);
            zedoStickyBanner.setAlpha(opacity);
            zedoStickyBanner.setAdhesive(observedList);
        }

       // Apart from the banner type, this matches showStickyHeader.
       zedoStickyBanner.attach(alias, ZedoStickyBanner.BANNER_TYPE_FOOTER);
    }

    public static final void showStickyHeader(Activity activity, String alias) {
        showStickyHeader(activity, alias, ANIMATION_FADE_IN);
    }

    public static final void showStickyHeader(Activity activity, String alias, int animationType) {
        showStickyHeader(activity, alias, animationType, "#CCCCCC", 0);
    }

    public static final void showStickyHeader(Activity activity, String alias, int animationType, String color, int opacity) {
        showStickyHeader(activity, alias, animationType, color, opacity, null);
    }

    public static final void showStickyHeader(Activity activity, String alias, int animationType, String color, int opacity, AbsListView observedList) {
        ZedoStickyBanner zedoStickyBanner = getHeaderBanner(activity);
        // The same reuse rule applies here: an existing header keeps the settings it was built
        // with.
        if (zedoStickyBanner == null) {
            zedoStickyBanner = new ZedoStickyBanner(activity);

            zedoStickyBanner.setAnimationType(animationType);
            zedoStickyBanner.setBackgroundColor(color);
            zedoStickyBanner.setAlpha(opacity);
            zedoStickyBanner.setAdhesive(observedList);
        }

        zedoStickyBanner.attach(alias, ZedoStickyBanner.BANNER_TYPE_HEADER);
    }
}
