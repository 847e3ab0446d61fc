/*
 * Binds the splash screen image view into SplashActivity when inject runs, and clears that
 * reference when reset runs so the view can be released.
 */
package com.draratro.setindia.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.draratro.setindia.R;

public class SplashActivity$$ViewInjector {

  public static void inject(final ButterKnife.Finder finder, final com.draratro.setindia.activities.SplashActivity target, Object source) {
    View view;
    // findRequiredView fails with this field description when the layout has no such id.
    view = finder.findRequiredView(source, R.id.splash_screen, "field 'mSplashScreen'");
    target.mSplashScreen = (ImageView) view;
  }

  public static void reset(com.draratro.setindia.activities.SplashActivity target) {
    target.mSplashScreen = null;
  }
}
