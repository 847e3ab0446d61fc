/*
 * Home screen Activity that binds its views with ButterKnife, picks the normal or foreign layout
 * from the saved country code and starts EpgService. While it runs it listens for ad broadcasts
 * and, on each resume, looks up the programme on air on the detected channel in the stored EPG
 * tables to show a pop-up whose tap opens WebViewActivity. onResume and onPause flip a shared
 * "bgfg" flag so another component can tell whether this screen is in front. The help overlays
 * chain initial dialog, help page one and help page two, each advanced by a tap on the layout or
 * its button.
 */
package com.draratro.setindia.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.draratro.setindia.R;
import com.draratro.setindia.Utils.LogUtils;
import com.draratro.setindia.Utils.SetRequestQueue;
import com.draratro.setindia.Utils.SonyDataManager;
import com.draratro.setindia.gcm.GcmIntentService;
import com.draratro.setindia.models.AdDetail;
import com.draratro.setindia.models.HDProgramItem;
import com.draratro.setindia.models.HDProgramItemDetail;
import com.draratro.setindia.models.HDProgramPopUpImage;
import com.draratro.setindia.models.ProgramItem;
import com.draratro.setindia.models.ProgramItemDetail;
import com.draratro.setindia.models.ProgramPopUpImage;
import com.draratro.setindia.services.EpgService;
import com.draratro.setindia.views.CirclePageIndicator;
import com.draratro.setindia.views.MotionViewPager;
import com.draratro.setindia.views.SonyTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.List;

/**
 * The main screen: four tabs, the top pager, the sliding menu panel, the second-screen frame, the
 * first-run help and the ad and programme pop-ups.
 */
public class LandingActivity extends Activity {
    /**
     * Action the ad receiver below is registered for; a broadcast must use this exact string to
     * reach it.
     */
    private static final String AD_FILTER = "com.pridevan.sonyset.AdFilter";
    /**
     * Extra key under which the broadcast carries its AdDetail.
     */
    private static final String POPUP_KEY = "ad_pop_up_key";

    @InjectView(R.id.header)
    ImageView headerImage;
    @InjectView(R.id.topPager)
    MotionViewPager mTopPager;
    @InjectView(R.id.circleIndicator)
    CirclePageIndicator circlePageIndicator;
    @InjectView(R.id.bottomPager)
    ViewPager bottomPager;
    @InjectView(R.id.secondScreen)
    ImageView mSecondScreen;
    @InjectView(R.id.second_screen_frag)
    FrameLayout secondScreenFrag;
    @InjectView(R.id.top_pager_layout)
    FrameLayout mtopPagerLayout;
    @InjectView(R.id.sec_screen_close)
    ImageView secScreenClose;
    @InjectView(R.id.initial_dialog)
    View initialDialog;
    @InjectView(R.id.mainRelativeLayout)
    RelativeLayout relLayout;
    @InjectView(R.id.sliding_layout)
    SlidingUpPanelLayout mLayout;
    @InjectView(R.id.shows)
    ImageView mShowsTab;
    @InjectView(R.id.videos)
    ImageView mVideosTab;
    @InjectView(R.id.episodes)
    ImageView mEpisodesTab;
    @InjectView(R.id.schedule)
    ImageView mScheduleTab;
    @InjectView(R.id.help_dialog1_layout)
    RelativeLayout mHelplayout1;
    @InjectView(R.id.next_btn)
    ImageView mNextBtn;
    @InjectView(R.id.menu_button)
    ImageView menuClose;
    @InjectView(R.id.dragView)
    RelativeLayout mDragView;
    @InjectView(R.id.videos_divider)
    LinearLayout mVideoDivider;
    @InjectView(R.id.episodes_divider)
    LinearLayout mEpisodesDivider;
    @InjectView(R.id.schedule_divider)
    LinearLayout mScheduleDivider;
    @InjectView(R.id.menu_buttonimageclose)
    ImageView menuClosetwo;
    @InjectView(R.id.shadow)
    ImageView mShadow;
    @InjectView(R.id.help_dialog2_layout)
    RelativeLayout mHelpDialog2Layout;
    @InjectView(R.id.swipe_image)
    ImageView swipeLine;
    @InjectView(R.id.swipe_text)
    SonyTextView swipeText;
    @InjectView(R.id.progressBar)
    ProgressBar mPbar;
    @InjectView(R.id.foreignLayout)
    LinearLayout foreignLayout;
    @InjectView(R.id.normalLyout)
    LinearLayout normalLayout;
    @InjectView(R.id.detectionPopUp)
    RelativeLayout mDetctionPopUp;
    @InjectView(R.id.popUpcloseBtn)
    ImageView mPopUpCloseBtn;
    @InjectView(R.id.detectionImage)
    ImageView mDetectionImage;
    @InjectView(R.id.adDetectionPopUp)
    RelativeLayout mAdDetctionPopUp;
    @InjectView(R.id.adPopUpcloseBtn)
    ImageView mAdPopUpCloseBtn;
    @InjectView(R.id.adDetectionImage)
    ImageView mAdDetectionImage;

    /**
     * Set by the ad receiver just before the ad pop-up is made visible, and read when that
     * pop-up's image is tapped.
     */
    private AdDetail mAdDetail;
    /**
     * Set by showProgramOnAir from the first matching detail row and opened when the programme
     * pop-up image is tapped.
     */
    private String mProgramLink;
    /**
     * The detected channel name, logged together with the programme link on tap.
     */
    private String mChannel;

    /**
     * Shows the pop-up of the ad that GcmIntentService broadcasts while this screen is in the
     * foreground.
     */
    private BroadcastReceiver mAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A second broadcast replaces the ad held here, so a tap opens the most recent one.
            mAdDetail = (AdDetail) intent.getSerializableExtra(POPUP_KEY);
            mAdDetctionPopUp.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ButterKnife.inject(this);

        // "in" gets the normal layout, any other saved code the foreign one.
        if (SonyDataManager.init(this).getConutryCode().equalsIgnoreCase("in")) {
            normalLayout.setVisibility(View.VISIBLE);
            foreignLayout.setVisibility(View.GONE);
        } else {
            foreignLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        }
        // Selecting the Shows tab here gives the screen its initial tab state.
        OnClickListener(mShowsTab);
        // Ties the page dots to the top pager so they follow its position.
        circlePageIndicator.setViewPager(mTopPager);

        // The close image shows while the menu panel is open and hides while it is collapsed.
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // Intermediate states such as dragging or anchored leave the close image as it
                // was.
                if (newState == PanelState.EXPANDED) {
                    menuClosetwo.setVisibility(View.VISIBLE);
                } else if (newState == PanelState.COLLAPSED) {
                    menuClosetwo.setVisibility(View.GONE);
                }
            }
        });

        // The help shows on the first start only.
        if (!SonyDataManager.init(this).hasShownHelp()) {
            initialDialog.setVisibility(View.VISIBLE);
            SonyDataManager.init(this).saveHelpShown(true);
        }

        // Registered here and unregistered in onDestroy, so ads arrive for the Activity's whole
        // lifetime, including while paused; moving one call means moving the other.
        registerReceiver(mAdReceiver, new IntentFilter(AD_FILTER));

        // Runs on every creation, so a recreated Activity sends EpgService another start request.
        startService(new Intent(this, EpgService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // GcmIntentService reads this flag to choose between the pop-up and a notification.
        getSharedPreferences("bgfgPref", Context.MODE_PRIVATE).edit().putBoolean("bgfg", true).apply();
        // Checked on every resume, so returning to this screen shows the pop-up again while the
        // detection flag stays set.
        if (SonyDataManager.init(this).hasDetected()) {
            showProgramOnAir();
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag turns false as the screen starts leaving.
        getSharedPreferences("bgfgPref", Context.MODE_PRIVATE).edit().putBoolean("bgfg", false).apply();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with onCreate's registerReceiver; the unregister must happen once per
        // registration.
        unregisterReceiver(mAdReceiver);
        super.onDestroy();
    }

    /**
     * Shows the programme pop-up for the programme on air now on the detected channel, when the
     * stored EPG has it and its details.
     */
    private void showProgramOnAir() {
        // An empty value, when no channel was detected, matches neither branch, so nothing is
        // shown.
        mChannel = SonyDataManager.init(this).getSdOrHd();
        long now = System.currentTimeMillis();
        if (mChannel.equalsIgnoreCase(GcmIntentService.CHANNEL_HD)) {
            for (HDProgramItem programItem : HDProgramItem.listAll(HDProgramItem.class)) {
                // The start is inclusive and the end exclusive, both as epoch-millisecond strings:
                // with items 1000–2000 and 2000–3000, a now of 2000 picks the second.
                if (Long.parseLong(programItem.getStartTime()) <= now && now < Long.parseLong(programItem.getEndTime())) {
                    // Sugar query for detail rows whose program_name column equals this item's
                    // programme; only the first row is used.
                    List<HDProgramItemDetail> details = HDProgramItemDetail.find(HDProgramItemDetail.class, "program_name = ?", programItem.getProgram());
                    if (!details.isEmpty()) {
                        mProgramLink = details.get(0).getProgramLink();
                        HDProgramPopUpImage image = details.get(0).getProgramPopUpImage();
                        loadPopUpImage(image == null ? null : image.getPopUpImage());
                        mDetctionPopUp.setVisibility(View.VISIBLE);
                    }
                    // Returns on the first item covering now, even with no detail row, so at most
                    // one pop-up is shown and later overlapping items are not tried.
                    return;
                }
            }
        } else if (mChannel.equalsIgnoreCase(GcmIntentService.CHANNEL_SD)) {
            // The same lookup as the HD branch, over the SD tables.
            for (ProgramItem programItem : ProgramItem.listAll(ProgramItem.class)) {
                if (Long.parseLong(programItem.getStartTime()) <= now && now < Long.parseLong(programItem.getEndTime())) {
                    List<ProgramItemDetail> details = ProgramItemDetail.find(ProgramItemDetail.class, "program_name = ?", programItem.getProgram());
                    if (!details.isEmpty()) {
                        mProgramLink = details.get(0).getProgramLink();
                        ProgramPopUpImage image = details.get(0).getProgramPopUpImage();
                        loadPopUpImage(image == null ? null : image.getPopUpImage());
                        mDetctionPopUp.setVisibility(View.VISIBLE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Loads the programme's pop-up image into the pop-up; an empty URL or a failed load leaves the
     * placeholder.
     */
    private void loadPopUpImage(String url) {
        if (url == null || url.isEmpty()) return;
        // A max width and height of 0 ask Volley for the full-size bitmap; the success callback
        // runs on the main thread, so setting the image there is allowed.
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                mDetectionImage.setImageBitmap(bitmap);
            }
        }, 0, 0, Bitmap.Config.ARGB_8888, null);
        // Queued on the shared app queue; the bitmap arrives later, after the caller has already
        // made the pop-up visible.
        SetRequestQueue.getInstance(this).getRequestQueue().add(request);
    }

    private void openWebView(String url) {
        Intent website = new Intent(this, WebViewActivity.class);
        // "web_url" is the extra WebViewActivity reads for its page.
        website.putExtra("web_url", url);
        startActivity(website);
    }

    @OnClick(R.id.header)
    void headerImage() {
        // Tapping the header selects the Shows tab, the same state onCreate starts in.
        OnClickListener(mShowsTab);
    }

    /**
     * The four tabs: the tapped one is selected, the others not.
     */
    @OnClick({R.id.shows, R.id.videos, R.id.episodes, R.id.schedule})
    void OnClickListener(View view) {
        // Each tab's selected state is recomputed from the tapped view, so exactly one of the four
        // ends up selected.
        mShowsTab.setSelected(view == mShowsTab);
        mVideosTab.setSelected(view == mVideosTab);
        mEpisodesTab.setSelected(view == mEpisodesTab);
        mScheduleTab.setSelected(view == mScheduleTab);
    }

    @OnClick(R.id.menu_button)
    void onMenuClicked(View view) {
        // Any state other than collapsed, including expanded or anchored, collapses the panel, so
        // the button always moves to a definite state.
        if (mLayout.getPanelState() == PanelState.COLLAPSED) {
            mLayout.setPanelState(PanelState.EXPANDED);
        } else {
            mLayout.setPanelState(PanelState.COLLAPSED);
        }
    }

    @OnClick(R.id.secondScreen)
    void secondScreenClicked() {
        // The top pager and the second-screen frame swap places; sec_screen_close swaps them back.
        mtopPagerLayout.setVisibility(View.GONE);
        secondScreenFrag.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.sec_screen_close)
    void initialSecondScreenClick() {
        secondScreenFrag.setVisibility(View.GONE);
        mtopPagerLayout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.initial_dialog)
    void dialogClicked() {
        // The help steps run initial dialog, then page one, then page two, each hidden as the next
        // shows; the button handlers below reuse these.
        initialDialog.setVisibility(View.GONE);
        mHelplayout1.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.ok_img)
    void okImageClicked() {
        dialogClicked();
    }

    @OnClick(R.id.help_dialog1_layout)
    void helpLayout1Clicked() {
        mHelplayout1.setVisibility(View.GONE);
        mHelpDialog2Layout.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.next_txt1)
    void nextBtn1Clicked() {
        helpLayout1Clicked();
    }

    @OnClick(R.id.help_dialog2_layout)
    void helpLayout2Clicked() {
        mHelpDialog2Layout.setVisibility(View.GONE);
    }

    @OnClick(R.id.next_txt2)
    void SwipeImageClicked() {
        helpLayout2Clicked();
    }

    @OnClick(R.id.detectionImage)
    void detectionClicked(View view) {
        // The tap is logged with the channel before the page opens.
        LogUtils.LogLinkClicked(this, mProgramLink, mChannel);
        openWebView(mProgramLink);
    }

    @OnClick(R.id.popUpcloseBtn)
    void popUpCloseClicked(View view) {
        mDetctionPopUp.setVisibility(View.GONE);
    }

    @OnClick(R.id.adDetectionImage)
    void adDetectionClicked(View view) {
        // AdDetail getters give "" for missing fields, so the log and the WebView get an empty
        // string rather than null.
        LogUtils.LogLinkClicked(this, mAdDetail.getUrl(), mAdDetail.getChannel());
        openWebView(mAdDetail.getUrl());
    }

    @OnClick(R.id.adPopUpcloseBtn)
    void adCloseClicked(View view) {
        // Closing only hides the pop-up; the held AdDetail stays until the next broadcast replaces
        // it.
        mAdDetctionPopUp.setVisibility(View.GONE);
    }
}
