/*
 * Looks up views in a LandingActivity's layout through a ButterKnife Finder, stores them in the
 * activity's fields and attaches click listeners that call back into the activity. inject walks a
 * fixed list of view ids; for each it calls findRequiredView, casts the result to the field's
 * type, assigns it on the target and, where a handler is named, sets an OnClickListener that calls
 * that handler. The activity's fields are the only state involved: inject fills them from source,
 * and reset sets each of them back to null. inject therefore has to run once the views exist in
 * source, and reset only after the activity stops using those references.
 */
package com.draratro.setindia.activities;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.draratro.setindia.R;
import com.draratro.setindia.views.CirclePageIndicator;
import com.draratro.setindia.views.MotionViewPager;
import com.draratro.setindia.views.SonyTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

// Generated code from Butter Knife. Do not modify!
public class LandingActivity$$ViewInjector {
  /**
   * target is final so the anonymous listeners below can capture it, and each click calls the
   * handler on that same activity instance; source is whatever the finder searches, such as the
   * activity itself or a root view, and the one local view is reused for every lookup.
   */
  public static void inject(ButterKnife.Finder finder, final com.draratro.setindia.activities.LandingActivity target, Object source) {
    View view;
    // findRequiredView fails with an exception naming the description text when the id is missing,
    // so a layout without R.id.header stops injection here instead of leaving headerImage null.
    view = finder.findRequiredView(source, R.id.header, "field 'headerImage' and method 'headerImage'");
    // The cast fails with ClassCastException if the layout declares a different view class for
    // this id.
    target.headerImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          // The handler takes no arguments, so the clicked view p0 is dropped.
          target.headerImage();
        }
      });
    // mTopPager needs the MotionViewPager class itself in the layout, not just any ViewPager, or
    // the cast on the next line fails.
    view = finder.findRequiredView(source, R.id.topPager, "field 'mTopPager'");
    target.mTopPager = (MotionViewPager) view;
    view = finder.findRequiredView(source, R.id.circleIndicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = (CirclePageIndicator) view;
    view = finder.findRequiredView(source, R.id.bottomPager, "field 'bottomPager'");
    target.bottomPager = (ViewPager) view;
    // The second-screen image is both stored and clickable, and its clicks go to
    // secondScreenClicked.
    view = finder.findRequiredView(source, R.id.secondScreen, "field 'mSecondScreen' and method 'secondScreenClicked'");
    target.mSecondScreen = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.secondScreenClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.second_screen_frag, "field 'secondScreenFrag'");
    target.secondScreenFrag = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.top_pager_layout, "field 'mtopPagerLayout'");
    target.mtopPagerLayout = (FrameLayout) view;
    // Clicks on the close image go to initialSecondScreenClick, not to a separate close handler.
    view = finder.findRequiredView(source, R.id.sec_screen_close, "field 'secScreenClose' and method 'initialSecondScreenClick'");
    target.secScreenClose = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.initialSecondScreenClick();
        }
      });
    view = finder.findRequiredView(source, R.id.initial_dialog, "field 'initialDialog' and method 'dialogClicked'");
    // No cast is made here, so initialDialog accepts any view type the layout uses for
    // R.id.initial_dialog.
    target.initialDialog = view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.dialogClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.mainRelativeLayout, "field 'relLayout'");
    target.relLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'mLayout'");
    target.mLayout = (SlidingUpPanelLayout) view;
    // The shows, videos, episodes and schedule tabs all call the same OnClickListener method and
    // pass the clicked view, so that method can only tell the tabs apart through p0, for example
    // by its id.
    view = finder.findRequiredView(source, R.id.shows, "field 'mShowsTab' and method 'OnClickListener'");
    target.mShowsTab = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.OnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.videos, "field 'mVideosTab' and method 'OnClickListener'");
    target.mVideosTab = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.OnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.episodes, "field 'mEpisodesTab' and method 'OnClickListener'");
    target.mEpisodesTab = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.OnClickListener(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.schedule, "field 'mScheduleTab' and method 'OnClickListener'");
    target.mScheduleTab = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.OnClickListener(p0);
        }
      });
    // Help layout 1 is clickable as a whole, while next_btn below is only stored and gets no
    // listener in this method.
    view = finder.findRequiredView(source, R.id.help_dialog1_layout, "field 'mHelplayout1' and method 'helpLayout1Clicked'");
    target.mHelplayout1 = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.helpLayout1Clicked();
        }
      });
    view = finder.findRequiredView(source, R.id.next_btn, "field 'mNextBtn'");
    target.mNextBtn = (ImageView) view;
    // The id menu_button is stored as menuClose, and onMenuClicked receives the clicked view.
    view = finder.findRequiredView(source, R.id.menu_button, "field 'menuClose' and method 'onMenuClicked'");
    target.menuClose = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onMenuClicked(p0);
        }
      });
    // The lookups from here down to the progress bar and layouts only store references; none of
    // them gets a listener in this method.
    view = finder.findRequiredView(source, R.id.dragView, "field 'mDragView'");
    target.mDragView = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.videos_divider, "field 'mVideoDivider'");
    target.mVideoDivider = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.episodes_divider, "field 'mEpisodesDivider'");
    target.mEpisodesDivider = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.schedule_divider, "field 'mScheduleDivider'");
    target.mScheduleDivider = (LinearLayout) view;
    // menuClosetwo comes from a different id, menu_buttonimageclose, and gets no listener.
    view = finder.findRequiredView(source, R.id.menu_buttonimageclose, "field 'menuClosetwo'");
    target.menuClosetwo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.shadow, "field 'mShadow'");
    target.mShadow = (ImageView) view;
    // Help layout 2 gets its own handler, helpLayout2Clicked, separate from the one for help
    // layout 1.
    view = finder.findRequiredView(source, R.id.help_dialog2_layout, "field 'mHelpDialog2Layout' and method 'helpLayout2Clicked'");
    target.mHelpDialog2Layout = (RelativeLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.helpLayout2Clicked();
        }
      });
    view = finder.findRequiredView(source, R.id.swipe_image, "field 'swipeLine'");
    target.swipeLine = (ImageView) view;
    view = finder.findRequiredView(source, R.id.swipe_text, "field 'swipeText'");
    // swipeText needs the SonyTextView class in the layout for this cast to work.
    target.swipeText = (SonyTextView) view;
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mPbar'");
    target.mPbar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.foreignLayout, "field 'foreignLayout'");
    target.foreignLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.normalLyout, "field 'normalLayout'");
    target.normalLayout = (LinearLayout) view;
    // The detection pop-up container is stored, and its close button and image below each get
    // their own handler, both taking the clicked view.
    view = finder.findRequiredView(source, R.id.detectionPopUp, "field 'mDetctionPopUp'");
    target.mDetctionPopUp = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.popUpcloseBtn, "field 'mPopUpCloseBtn' and method 'popUpCloseClicked'");
    target.mPopUpCloseBtn = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.popUpCloseClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.detectionImage, "field 'mDetectionImage' and method 'detectionClicked'");
    target.mDetectionImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.detectionClicked(p0);
        }
      });
    // The ad detection pop-up follows the same layout as the detection pop-up above: a container
    // field plus a close button and an image with separate handlers.
    view = finder.findRequiredView(source, R.id.adDetectionPopUp, "field 'mAdDetctionPopUp'");
    target.mAdDetctionPopUp = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.adPopUpcloseBtn, "field 'mAdPopUpCloseBtn' and method 'adCloseClicked'");
    target.mAdPopUpCloseBtn = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.adCloseClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.adDetectionImage, "field 'mAdDetectionImage' and method 'adDetectionClicked'");
    target.mAdDetectionImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.adDetectionClicked(p0);
        }
      });
    // next_txt1, next_txt2 and ok_img are bound only for clicks and get no field, so reset has
    // nothing to clear for them, but findRequiredView still makes each of them mandatory in the
    // layout.
    view = finder.findRequiredView(source, R.id.next_txt1, "method 'nextBtn1Clicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.nextBtn1Clicked();
        }
      });
    // Clicks on next_txt2 go to SwipeImageClicked, not to a next-button handler.
    view = finder.findRequiredView(source, R.id.next_txt2, "method 'SwipeImageClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.SwipeImageClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.ok_img, "method 'okImageClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.okImageClicked();
        }
      });
  }

  /**
   * Sets each field that inject assigned back to null so the activity stops holding those views;
   * it does not remove the click listeners that inject set on them.
   */
  public static void reset(com.draratro.setindia.activities.LandingActivity target) {
    target.headerImage = null;
    target.mTopPager = null;
    target.circlePageIndicator = null;
    target.bottomPager = null;
    target.mSecondScreen = null;
    target.secondScreenFrag = null;
    target.mtopPagerLayout = null;
    target.secScreenClose = null;
    target.initialDialog = null;
    // Nulling these fields does not detach the views; any activity code that uses a field after
    // reset without a null check will throw NullPointerException.
    target.relLayout = null;
    target.mLayout = null;
    target.mShowsTab = null;
    target.mVideosTab = null;
    target.mEpisodesTab = null;
    target.mScheduleTab = null;
    target.mHelplayout1 = null;
    target.mNextBtn = null;
    target.menuClose = null;
    target.mDragView = null;
    target.mVideoDivider = null;
    target.mEpisodesDivider = null;
    target.mScheduleDivider = null;
    target.menuClosetwo = null;
    target.mShadow = null;
    target.mHelpDialog2Layout = null;
    target.swipeLine = null;
    target.swipeText = null;
    target.mPbar = null;
    target.foreignLayout = null;
    target.normalLayout = null;
    target.mDetctionPopUp = null;
    target.mPopUpCloseBtn = null;
    target.mDetectionImage = null;
    target.mAdDetctionPopUp = null;
    target.mAdPopUpCloseBtn = null;
    // This is the last field that inject assigns, so after this line no injected field keeps a
    // view reference.
    target.mAdDetectionImage = null;
  }
}
