package com.garlalin.androidsdk.banners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.data.model.AdIndexRecord;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.mraid.MraidListener;
import com.garlalin.androidsdk.mraid.MraidWebView;
import com.garlalin.androidsdk.service.ZedoAdServingService;
import com.garlalin.androidsdk.utils.DefaultManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Deprecated
public final class ZedoStickyBanner extends LinearLayout implements View.OnClickListener, MraidListener {
	
	public static final int BANNER_TYPE_HEADER = 0;
	public static final int BANNER_TYPE_FOOTER = 1;
	
	public static final int ID_IMAGE_BANNER=1;
	public static final int ID_HTML_BANNER=2;
	public static final int ID_GIF_BANNER=3;
	
	private static final long FIRST_AD_POLLING_INTERVAL_IN_MILLIS=2000;
	
	private int mBannerType = BANNER_TYPE_HEADER;
	/**
	 * Written from the render task's background thread and read on the UI thread.
	 */
	volatile int mBannerHeight=0;
	volatile int mBannerWidth=0;
	
	static String TAG=ZedoStickyBanner.class.getSimpleName();
	View mStickyView;
	boolean isHandlerRunning=false;
	volatile int mMaxWidth;

	public FrameLayout mRootView;
	boolean isScreenOn = true;

	private int mAutoRefreshIntervalInSeconds;
	private Handler mHandler;
	private long mAutoRefreshMillis=DefaultManager.AD_AUTO_REFRESH_INTERVAL_IN_MILLIS;
	private String mClickUrl;
	private String mAlias;
	Activity mActivity;
	
	private LocalBroadcastManager mLocalBroadcastManager;
	private WakeUpReceiver wakeUpReceiver;

	private AdIndexDao adIndexDao;

	private int mAnimationType = DefaultManager.DEFAULT_BANNER_ANIMATION;
	private Animation mCustomAnimation;
	private boolean mCustomAnimationSet;

	private int lastAdId;

	RenderAdAsyncTask mRenderAdAsyncTask;

	private volatile boolean firstTimeRendering = false;

	volatile boolean mraidAdExpanded;

	volatile boolean mraidAdResized;
	boolean emptyResFromServer=false;
	
	
	/**
	 * Constructor
	 */
	public ZedoStickyBanner(Context context) {
		super(context);
		init();
	}
	
	public ZedoStickyBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	/**
	 * Scales the original size so that it fits inside the container while keeping its aspect ratio.
	 */
	final Pair<Integer, Integer> calculateAspectRatioFit (
							float originalWidth, 
							float originalHeight, 
							float containerWidth, 
							float containerHeight ) { 		   
		
		// Scales both sides by the smaller ratio so the result fits inside the container. For
		// example, 728x90 into a 480-wide box of the same height gives min(480/728, 90/90) ≈
		// 0.659, which yields 480x59.
		final float ratioWidth = containerWidth / originalWidth; 
		final float ratioHeight = containerHeight / originalHeight; 
		final float leastRatio = Math.min(ratioWidth, ratioHeight);
		Integer width   = Math.round(originalWidth * leastRatio);
		Integer height  = Math.round(originalHeight * leastRatio); 
		return new Pair<Integer, Integer>(width, height);
				       
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private WebView getHtmlBanner(String html) {
		WebView webView;
		webView = (WebView) findViewById(ID_HTML_BANNER);
		if(webView==null)
		{
            webView = new WebView(getContext());
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
			webView.setBackgroundColor(Color.argb(1, 0, 0, 0));
			webView.setWebViewClient(new StickyBannerWebViewClient(this));
			webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			
			WebSettings settings = webView.getSettings();
			settings.setAllowFileAccess(true);
			settings.setJavaScriptEnabled(true);
		}
		
		// A file base URL lets the page load the local GIF it names.
		webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);

		return webView;
	}
	
	private ImageView getImageBanner(Bitmap bitmap) {
		ImageView imageView;
		imageView = (ImageView) findViewById(ID_IMAGE_BANNER);
		if(imageView==null)
		{
			imageView = new ImageView(mActivity);
			// The id lets findViewById return this view for reuse on later renders.
			imageView.setId(ID_IMAGE_BANNER);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(this);
			
		}

		imageView.setImageBitmap(bitmap);
		return imageView;
	}
	
	
	private MraidWebView getMraidBanner(String url) {
		MraidWebView mraidWebView;
		// A new MRAID view is created for every HTML ad.
		mraidWebView = new MraidWebView(mActivity);
		mraidWebView.loadHtml(url);
        mraidWebView.setBackgroundColor(Color.TRANSPARENT);
        mraidWebView.setMraidListener(this);

		return mraidWebView;
	}

	
	private long getNextAdPoolingInterval() {
		// Until the first ad renders, polling runs every 2000 ms. After that it uses the
		// auto-refresh interval, which defaults to 30000 ms.
		return firstTimeRendering?FIRST_AD_POLLING_INTERVAL_IN_MILLIS:mAutoRefreshMillis;
	}
	
	private void hideMe() {
		post(new HideBannerRunnable(this));
	}
	
	private void init() {
		// Both constructors call init, and the handler check makes the setup run once.
		if (mHandler == null) {
			adIndexDao = AdIndexDao.getInstance(getContext());
			mMaxWidth = AdUtils.getScreenWidth(getContext());
			mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
			wakeUpReceiver = new WakeUpReceiver();
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setGravity(Gravity.CENTER_HORIZONTAL);
			// The context must be an Activity, otherwise the cast throws ClassCastException.
			mActivity = (Activity) getContext();
			mRootView = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
			// Messages are handled on the main looper, so rendering steps start on the UI thread.
			mHandler = new StickyBannerHandler(this, Looper.getMainLooper());
		}

	}

	final boolean isBannerAttached(){
		boolean bannerAdded=false;
		if(mBannerType==BANNER_TYPE_HEADER){
			// Header or footer counts as attached when this banner is a child of the content
			// frame, wherever the other banner sits.
			bannerAdded = getParent() == mRootView;
	        Log.d(TAG,"checking BANNER_TYPE_HEADER attached "+bannerAdded);
		}else{
			bannerAdded = getParent() == mRootView;
	        Log.d(TAG,"checking BANNER_TYPE_FOOTER attached "+bannerAdded);
		}
		
		return bannerAdded;
	}

	
	private void onConfigurationChangedSupport(Configuration newConfig) {
		if(mStickyView!=null) {
			// The resize runs 200 ms later through this view's message queue, and only once a
			// banner view exists.
			postDelayed(new ResizeBannerRunnable(this), 200);
		}
	}


	/**
	 * Reads until end of stream in 8 KB chunks. The stream is left open.
	 */
	public static byte[] readFully(InputStream input) throws IOException {
		byte[] buffer = new byte[8192];
		int bytesRead;
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
		return output.toByteArray();
	}

	final void pauseHandler() {
        // Drops every queued message and cancels a render in progress. Clearing the flag lets
        // resumeHandler start polling again.
        mHandler.removeCallbacksAndMessages(null);
        if(mRenderAdAsyncTask!=null && mRenderAdAsyncTask.getStatus()==AsyncTask.Status.RUNNING) {
	        mRenderAdAsyncTask.cancel(true);
        }
        isHandlerRunning=false;
	}


	final void resumeHandler() {
		// The flag stops double scheduling. Polling restarts 500 ms later with message 0, and any
		// earlier empty-response mark is cleared.
		if(!isHandlerRunning){
			emptyResFromServer = false;
			mHandler.removeCallbacksAndMessages(null);
	        removeCallbacks(null);
	        
			isHandlerRunning=true;
			// Only a task that is not running is cancelled here.
			if(this.mRenderAdAsyncTask!=null && mRenderAdAsyncTask.getStatus()!=AsyncTask.Status.RUNNING) {
				mRenderAdAsyncTask.cancel(true);
			}
			mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 500);
		}
	}


	/**
	 * Attach the auto-polling ZedoStickyBanner. This method adds a banner view on top of
	 * your existing layout at the top or bottom depending on the banner type specified.
	 * <br/><br/>
	 * Make sure that you detach the banner whenever your activity is paused or destroyed
	 * so that the Ad refresh requests can be stopped.
	 * @param alias 
	 * 			The alias name of the ZedoStickyBanner.
	 * @param bannerType 
	 * 			The type of the banner. Use ZedoStickyBanner.BANNER_TYPE_HEADER 
	 * 			or ZedoStickyBanner.BANNER_TYPE_FOOTER.
	 */
	public final void attach(String alias, int bannerType) {

		this.mBannerType =  bannerType;
		this.mAlias = alias;
		// Switches polling to the 2-second first-ad interval until an ad renders.
		firstTimeRendering = true;
		
		if(!isBannerAttached()){
			FrameLayout.LayoutParams layoutParams =  
		            new FrameLayout.LayoutParams(
		                FrameLayout.LayoutParams.MATCH_PARENT,
		                FrameLayout.LayoutParams.WRAP_CONTENT);
			
			if(mBannerType==BANNER_TYPE_HEADER){
				// addView appends at the end and bringChildToFront keeps it last, so the header
				// draws above the existing content.
				mRootView.addView(this, layoutParams);
				setVisibility(View.VISIBLE);
				mRootView.bringChildToFront(this);
			} else {
				layoutParams.gravity=(Gravity.BOTTOM);
				mRootView.addView(this,mRootView.getChildCount(),layoutParams);
				setVisibility(View.VISIBLE);
			}
		}

        resumeHandler();
	}


	/**
	 * Detach the ZedoStickyBanner so that the ZedoStickyBanner can stop auto-refresh.
	 * <br/><br/>
	 * Make sure that you detach the banner from your previous activity's onDestroy 
	 * or onPause method and attach it via your new activity's onResume method.
	 * You can pause the banner using detach() and resume back using attach() once 
	 * you come back from your previous landing screen.
	 */
	public final void detach() {
		// Drops the queued polls and cancels a render in progress, as pauseHandler does; the view
		// stays attached, and attach starts polling again.
		pauseHandler();
	}


	/**
	 * @return the auto refresh time in seconds.
	 */
	public final int getAutoRefreshSeconds() {
		return mAutoRefreshIntervalInSeconds;
	}


	@Override
	public final void mraidAdClosed() {
        // When an MRAID ad closes, both flags are cleared and polling restarts if it was stopped.
        mraidAdResized=false;
        mraidAdExpanded=false;
        
		if(!isHandlerRunning)
		{
			resumeHandler();
		}
	}


	@Override
	public final void mraidAdExpanded() {
		mraidAdExpanded=true;
	}


	@Override
	public final void mraidAdResized() {
		mraidAdResized=true;
	}

	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The same receiver listens in two places. The SDK's own actions come through the local
		// broadcast manager, and screen on/off come from the system context. onDetachedFromWindow
		// unregisters both.
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY);
        intentFilter.addAction(DefaultManager.ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER);
        mLocalBroadcastManager.registerReceiver(wakeUpReceiver, intentFilter);
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        getContext().registerReceiver(wakeUpReceiver, filter);
	}

	@Override
	public final void onClick(View v) {
		// An empty or null click URL only logs, and no activity is started; nor does a URL that
		// no app handles.
		if(!TextUtils.isEmpty(mClickUrl))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(mClickUrl));
			try {
				getContext().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		else
		{
			Log.e(TAG, "No click action found :(");
		}
		
	}

	@Override
	protected final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		onConfigurationChangedSupport(newConfig);
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Must mirror onAttachedToWindow. Polling stops and animations and the MRAID page are
		// released after the receivers go.
		mLocalBroadcastManager.unregisterReceiver(wakeUpReceiver);
		getContext().unregisterReceiver(wakeUpReceiver);
		pauseHandler();
		releaseResources();
	}
	
	final void releaseResources() {
		if(mStickyView!=null) {
			mStickyView.removeCallbacks(null);
			mStickyView.clearAnimation();		 
		}
		
		if(mCustomAnimation!=null) {
	 		mCustomAnimation.cancel();
	 		mCustomAnimation.setAnimationListener(null);
	 	}
		
		if(mStickyView!=null && mStickyView instanceof MraidWebView){
	        ((MraidWebView) mStickyView).loadUrl("about:blank");
		}
	}

	
	/**
	 * Use this method to make the Ad Banner adhesive. Pass the AbsListView (e.g. a ListView or GridView)
	 * to make the Ad Banner appear hide/show on scrolls. 
	 * @param absListView
	 * 			The list view, grid view or any other implementation of AbsListView whose scroll you want to track. 
	 */
	public final void setAdhesive(AbsListView absListView) {
		if (absListView != null) {
			absListView.setOnScrollListener(new ScrollVisibilityListener(this));
		}
	}

	
	/**
	 * Update the transparency of the banner background
	 * @param alpha
	 * 			It is a value from 0..255 where 0 means fully transparent and 
	 * 			255 means fully opaque
	 */
	public final void setAlpha(int alpha) {
		// A transparent background is created first so getBackground never returns null here.
		if(getBackground()==null){
			setBackgroundColor(Color.TRANSPARENT);
		}
		
		getBackground().setAlpha(alpha);
	}

	
	/**
	 * Set the animation that should be used to bring in a new banner.
	 * @param animationType
	 * 			Values 1 to 4 select one of the built-in animations; any other
	 * 			value uses the default animation.
	 */
	public final void setAnimationType(int animationType) {
		this.mAnimationType = animationType;		
		this.mCustomAnimationSet = false;
	}

	
	/**
	 * Update the auto refresh time 
	 * @param timeInSeconds 
	 * 			Number of seconds after which a new Ad is to be fetched and presented.
	 */
	public final void setAutoRefreshSeconds(int timeInSeconds) {
		this.mAutoRefreshIntervalInSeconds = timeInSeconds;
		// Multiplying by 1000L keeps the product long, so large second counts do not overflow int.
		// For example, 30 gives 30000.
		this.mAutoRefreshMillis = mAutoRefreshIntervalInSeconds * 1000L;
	}

	/**
	 * Update the background color of the Ad Banner
	 * @param color 
	 * 			It is the color-hex-code (e.g. #000000 for black 
	 * 			and #ffffff for white like background)
	 */
	public final void setBackgroundColor(String color) {
		// An unparsable color falls back to transparent.
		int col = Color.TRANSPARENT;
		try {
			col = Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Illegal color supplied. Using default banner color.");
		}
		setBackgroundColor(col);
	}

	/**
	 * Set the custom animation that should be used to bring in a new banner.
	 * @param animaion
	 * 			You can use Animations from the android.view.animation package.
	 */
	public final void setCustomAnimation(Animation animaion) {
		this.mCustomAnimation  = animaion;
		this.mCustomAnimationSet = animaion != null;
	}
	
	
	static class RenderAdAsyncTask extends AsyncTask<Void, AdIndex, Long> {

		private ZedoStickyBanner mStickyBanner;
		private LinearLayout.LayoutParams mStickyLayoutParams;
		private AdIndex adIndexModel;
		private String htmlString;
		private Bitmap bmpForImageBanner;
		private Context mApplicationContext;
		private String htmlGifTag;

		public RenderAdAsyncTask(ZedoStickyBanner stickyBanner) {
			this.mStickyBanner = stickyBanner;
			mApplicationContext = mStickyBanner.getContext().getApplicationContext();
		}
		
		private void fireAdRenderedAction(long adIndexId) {
			Intent intent=new Intent(mApplicationContext,ZedoAdServingService.class);
			intent.setAction(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_RENDERED);
			intent.putExtra("_id", adIndexId);
			intent.putExtra(DefaultManager.KEY_ALIAS, mStickyBanner.mAlias);
			mApplicationContext.startService(intent);
		}


		@Override
		protected Long doInBackground(Void... arg0) {
			// find the next ad to show
			if(AdUtils.isNetworkAvailable(mApplicationContext)) {
				adIndexModel=mStickyBanner.adIndexDao.findNextAd(mStickyBanner.mAlias);
			}
			else {
				adIndexModel=mStickyBanner.adIndexDao.findNextNonHtmlAd(mStickyBanner.mAlias);
			}

			if(adIndexModel==null){
				Log.d(TAG, "no ad found hiding ");
				// Runs on a background thread, so hiding is posted to the view's UI queue.
				mStickyBanner.hideMe();
				
			}else {
				Log.d(TAG, "preparing AD _id="+adIndexModel.getId()+",ad_id="+adIndexModel.getAdId());
				Log.d(TAG, adIndexModel.getAlias()+"=> "+mStickyBanner.mAlias);
				
				AdUtils adMedia = new AdDisplayDao(mApplicationContext).findByAdId(adIndexModel.getAdId());
				if(adMedia != null && adMedia.isReady()) {
					
					mStickyBanner.mBannerWidth = AdUtils.dpToPx(mApplicationContext, adMedia.getWidth());
					mStickyBanner.mBannerHeight = AdUtils.dpToPx(mApplicationContext, adMedia.getHeight());
                    Log.d(TAG, "comparing " + mStickyBanner.mBannerWidth + " > " + mStickyBanner.mMaxWidth);
					// Only the width is limited. The current height is passed as the container
					// height, so its ratio is 1 and the width ratio always decides.
					if(mStickyBanner.mBannerWidth > mStickyBanner.mMaxWidth) {
						Pair<Integer, Integer> newWidthHeight = mStickyBanner.calculateAspectRatioFit(mStickyBanner.mBannerWidth,
								mStickyBanner.mBannerHeight, mStickyBanner.mMaxWidth, mStickyBanner.mBannerHeight);
						Log.d(TAG, "new width height " + newWidthHeight);
						mStickyBanner.mBannerWidth = newWidthHeight.first;
						mStickyBanner.mBannerHeight = newWidthHeight.second;
					}
					Log.d(TAG, "mBannerWidth " + mStickyBanner.mBannerWidth + " mBannerHeight " + mStickyBanner.mBannerHeight);
					
					AdIndexRecord adTrigger = new AdTriggerDao(mStickyBanner.getContext()).findByAdIndexId(adIndexModel.getId());
					mStickyBanner.mClickUrl = adTrigger.getClickUrl();
					
					if("stdbanner".equalsIgnoreCase(adIndexModel.getAdType())) {
						// GIF files are wrapped in HTML and shown in a WebView. Other stdbanner
						// files are decoded to a Bitmap for the ImageView. Both the click URL and
						// the file path are HTML-escaped before going into attributes.
						if(AdUtils.normalizePath(adMedia.getPath()).endsWith(".gif")) {
							String filePath = "file://"+adMedia.getPath();
							Log.d(TAG, "media type gif => "+filePath);
							String clickHref = mStickyBanner.mClickUrl == null ? "" : TextUtils.htmlEncode(mStickyBanner.mClickUrl);
							htmlGifTag = "<html><head><style>body{padding:0px 0px 0px 0px;margin:0px 0px 0px 0px;} img{width:100%;}</style></head><body><a href=\""+clickHref+"\" target=\"_blank\"><img src=\"" + TextUtils.htmlEncode(filePath) + "\"/></a></body></html>";
						}
						else
						{
							Log.d(TAG, "media type image decoding bitmap "+adMedia.getPath());
							bmpForImageBanner = BitmapFactory.decodeFile(adMedia.getPath());
						}
					}
					else if(DefaultManager.AD_TYPE_HTML.equalsIgnoreCase(adIndexModel.getAdType())) {
						htmlString = adMedia.getContent();
						Log.d(TAG, "media type html ad");
					}

					// Passes the ad to onProgressUpdate on the UI thread. The ad is marked as
					// shown right after, whether or not the view has been built yet.
					publishProgress(adIndexModel);
					mStickyBanner.adIndexDao.markShown(adIndexModel.getId());

					// Cleared only when media was ready and published, so failed lookups keep the
					// 2-second first-ad polling.
					mStickyBanner.firstTimeRendering=false;	
				}
				else {
					Log.e(TAG, "ad media not ready");
				}
			}
			// Returned value becomes the delay before the next handler message is sent in
			// onPostExecute.
			return mStickyBanner.getNextAdPoolingInterval();
		}
		
		@Override
		protected void onPostExecute(Long time) {
			// A cancelled task schedules nothing, so after pauseHandler no new poll is queued.
			// When no ad was found, the service still gets a rendered action with id -1.
			if(!this.isCancelled()) {
				Message msg = Message.obtain();
				msg.what=0;
				mStickyBanner.mHandler.sendMessageDelayed(msg, time);
				if(adIndexModel==null) {
					// no ad was found, report it with an invalid id
					fireAdRenderedAction(-1);
				}
			}
		}
		
		
		@Override
		protected void onProgressUpdate(AdIndex... values) {
			AdIndex adIndex = values[0];
			String adType= adIndex.getAdType();

			// create the required banner view
			if (adType.equalsIgnoreCase("stdbanner")) {
				// htmlGifTag is set only for GIF media, so null here means a decoded bitmap.
				if(htmlGifTag==null) {
					mStickyBanner.mStickyView = mStickyBanner.getImageBanner(bmpForImageBanner);
				}
				else {
					mStickyBanner.mStickyView = mStickyBanner.getHtmlBanner(htmlGifTag);
				}
			}
			else if (adType.equalsIgnoreCase(DefaultManager.AD_TYPE_HTML)) {
				mStickyBanner.mStickyView = mStickyBanner.getMraidBanner(htmlString);
			}

			// ZedoStickyBanner.LayoutParams resolves to the inherited LinearLayout.LayoutParams. A
			// reused view keeps the params from its last add, and they are resized in place.
			mStickyLayoutParams=(ZedoStickyBanner.LayoutParams) mStickyBanner.mStickyView.getLayoutParams();
			if(mStickyLayoutParams==null){
				mStickyLayoutParams=new LinearLayout.LayoutParams(mStickyBanner.mBannerWidth,mStickyBanner.mBannerHeight);
			}
			else
			{
				mStickyLayoutParams.width=mStickyBanner.mBannerWidth;
				mStickyLayoutParams.height=mStickyBanner.mBannerHeight;
			}


			if(mStickyBanner.getVisibility()!=View.VISIBLE) {
				mStickyBanner.setVisibility(View.VISIBLE);
			}

			// Values 1 to 4 pick a built-in animation and anything else picks the default, unless
			// an animation was set through setCustomAnimation after the last setAnimationType.
			if (!mStickyBanner.mCustomAnimationSet) switch (mStickyBanner.mAnimationType) {
				case 1:
					mStickyBanner.mCustomAnimation = AdUtils.createScrollTopAnimation(mStickyBanner.mBannerHeight);
					break;
				case 2:
					mStickyBanner.mCustomAnimation = AdUtils.createScrollBottomAnimation(mStickyBanner.mBannerHeight);
					break;
				case 3:
					mStickyBanner.mCustomAnimation = AdUtils.createFadeAnimation();
					break;
				case 4:
					mStickyBanner.mCustomAnimation = AdUtils.createZoomAnimation();
					break;
				default:
					mStickyBanner.mCustomAnimation = AdUtils.createDefaultAnimation();
					break;
			}

			// Views found by id are reused and still sit inside this layout from the previous
			// render. Removing all children first keeps addView from failing on a child that
			// already has a parent.
			mStickyBanner.removeAllViews();
			Log.d(TAG, "adding new stickyView to ZedoStickyBanner");
			// add banner to ZedoStickyBanner
			mStickyBanner.mStickyView.setLayoutParams(mStickyLayoutParams);
			mStickyBanner.addView(mStickyBanner.mStickyView);

			mStickyBanner.startAnimation(mStickyBanner.mCustomAnimation);
			fireAdRenderedAction(adIndex.getId());

		}


	}
	
	final class WakeUpReceiver extends BroadcastReceiver {
		private ZedoStickyBanner stickyBanner;
	
		WakeUpReceiver(){
			this.stickyBanner = ZedoStickyBanner.this;
		}
	
		@Override
		public final void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Wake call received. Action: "+intent.getAction());
	        // Ad-ready resumes polling only when it is stopped.
	        if (intent.getAction().equalsIgnoreCase(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY)){
	        	if(!stickyBanner.isHandlerRunning) {
	        		Log.d(TAG,"resume requested by 'waky waky' ofcourse module");
	        		resumeHandler();
	        	} else {
	        		Log.d(TAG,"screen woke up but handler was already running");
	        	}
	        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
	        	stickyBanner.isScreenOn=false;
	        	pauseHandler();
	        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
	        	// Screen on only sets the flag. Polling resumes on the next ad-ready broadcast or
	        	// attach.
	        	stickyBanner.isScreenOn = true;
	        } else if (intent.getAction().equalsIgnoreCase(DefaultManager.ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER)){
				Bundle bundle = intent.getExtras();
	        	String text = bundle.getString(Intent.EXTRA_TEXT);
	        	String currentAlias = mAlias;
	        	// The empty-response mark applies only when the broadcast alias matches this
	        	// banner's alias, ignoring case.
	        	if(currentAlias.equalsIgnoreCase(text)) {
	        		Log.d(TAG, text + " emptyResFromServer set!!");
	        		emptyResFromServer=true;
	        	}
            }
		}
	}
	
}
