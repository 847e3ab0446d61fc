/*
 * Loads the next ad for an alias from the local ad database on a background task and hands the
 * outcome to subclass hooks. displayAd stores the alias but starts a load only once the view is
 * attached; otherwise onAttachedToWindow starts it. Attaching registers one receiver for local
 * ad-ready and empty-response broadcasts and for system screen on/off broadcasts. LoadAdTask fills
 * adIndexModel, adDisplayModel, adTriggerModel and the pixel size on the banner, then calls
 * onAdAvailable or onError. Detaching unregisters both receivers, calls releaseResources and
 * cancels a running load.
 */
package com.garlalin.androidsdk.banners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.garlalin.androidsdk.database.dao.AdDisplayDao;
import com.garlalin.androidsdk.database.dao.AdIndexDao;
import com.garlalin.androidsdk.database.dao.AdTriggerDao;
import com.garlalin.androidsdk.data.model.AdIndex;
import com.garlalin.androidsdk.data.model.AdIndexRecord;
import com.garlalin.androidsdk.data.model.AdUtils;
import com.garlalin.androidsdk.service.ZedoAdServingService;
import com.garlalin.androidsdk.utils.AsyncTask2;
import com.garlalin.androidsdk.utils.DefaultManager;

public abstract class BaseBannerView extends LinearLayout
{
	/**
	 * Starts true because no screen-off broadcast has been seen yet; WakeUpReceiver updates it.
	 */
	private boolean isScreenOn = true;
	private LocalBroadcastManager mLocalBroadcastManager;
	/**
	 * hashCode is appended so log lines from several banners of the same class can be told apart.
	 */
	protected final String TAG = getClass().getSimpleName() + "-" + hashCode();
	/**
	 * Set by WakeUpReceiver when an empty-response broadcast names this banner's alias; nothing in
	 * this class resets it.
	 */
	boolean emptyResFromServer = false;
	
	protected AdIndex adIndexModel;
	protected AdUtils adDisplayModel;
	protected AdIndexRecord adTriggerModel;
	protected AdIndexDao mAdIndexDao;
	protected int mAnimationType;
	protected Animation mCustomAnimation;
	protected String mZedoAlias;
	/**
	 * Pixel sizes converted from the display record's width and height by LoadAdTask; the scroll
	 * animations use mBannerHeight.
	 */
	protected int mBannerWidth, mBannerHeight;
	private WakeUpReceiver wakeUpReceiver;
	/**
	 * Makes onAttachedToWindow register receivers once per attach; onDetachedFromWindow clears it.
	 */
	protected boolean wasAttachedToWindow = false;
	/**
	 * Holds the current load so that loadAdFromDb never starts a second one while this one is
	 * pending or running.
	 */
	private LoadAdTask loadAdAsyncTask;
	
	public BaseBannerView(Context context)
	{
		this(context, null);
	}

	public BaseBannerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// In a layout editor preview the DAO is not set up.
		if(!this.isInEditMode())
			initComponents(context);
	}

	/**
	 * Throws on a null or empty alias. Before attachment the alias is only stored, and
	 * onAttachedToWindow loads it later.
	 */
	public void displayAd(String zedoAlias)
	{
		if (TextUtils.isEmpty(zedoAlias))
			throw new RuntimeException("Parameter \"zedoAlias\" invalid! Please provide a valid zedo alias!");

		this.mZedoAlias = zedoAlias;

		if(wasAttachedToWindow)
		{
			loadAdFromDb("displayAd");
		}
	}
	
	/**
	 * Sends the ad-rendered action to the ad serving service with the ad index id and this
	 * banner's alias.
	 */
	protected void fireAdRenderedAction(long adId)
	{
		Intent intent = new Intent(getContext(), ZedoAdServingService.class);
		intent.setAction(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_RENDERED);
		intent.putExtra("_id", adId);
		intent.putExtra(DefaultManager.KEY_ALIAS, mZedoAlias);
		getContext().startService(intent);
	}

	/**
	 * called when the image able to get loaded
	 */
	abstract void onAdAvailable();

	/**
	 * called when any error occurs during ad loading ex if invalid alias given
	 * 
	 * @param stateCode
	 *            one of 404, 405 or 406
	 */
	abstract void onError(int stateCode);

	/**
	 * Sets the animation type of the banner.
	 */
	public void setAnimationType(int animation)
	{
		this.mAnimationType = animation;
	}

	/**
	 * Called by WakeUpReceiver when the local ad-ready broadcast arrives.
	 */
	abstract void onSdkReady();

	/**
	 * Empty by default; subclasses may override the screen on/off hooks.
	 */
	void onScreenOff()
	{
	}

	void onScreenOn()
	{
	}

	/**
	 * Asynchronously load the ad create all values.
	 * 
	 */
	static final class LoadAdTask extends AsyncTask2
	{
		private BaseBannerView banner;
		private Context appContext;
		
		public LoadAdTask(BaseBannerView bannerView)
		{
			banner = bannerView;
			appContext = banner.getContext().getApplicationContext();
		}

		@Override
		protected final Object doInBackground(Object[] args)
		{
			// loadAdFromDb passes a one-element String array holding the alias.
			String zedoAlias = ((String[]) args)[0];

			// loadAdFromDb never gets here with null, because it checks the alias first; 406
			// covers a direct call.
			if(zedoAlias == null)
			{
				 return 406;
			}
			else
			{
				int resultCode = 0;

				// Without network the lookup uses the non-HTML query instead.
				if(AdUtils.isNetworkAvailable(appContext))
				{
					banner.adIndexModel = banner.mAdIndexDao.findNextAd(zedoAlias);
				}
				else
				{
					banner.adIndexModel = banner.mAdIndexDao.findNextNonHtmlAd(zedoAlias);
				}
				// Result codes: 404 when no ad index is found, 405 when it has no display record,
				// 200 when both exist.
				if(banner.adIndexModel == null)
				{
					resultCode = 404;
				}
				else
				{
					banner.adDisplayModel = AdDisplayDao.getInstance(appContext).findByAdId(banner.adIndexModel.getAdId());
					if(banner.adDisplayModel != null)
					{
						banner.mBannerWidth = AdUtils.dpToPx(appContext, banner.adDisplayModel.getWidth());
						banner.mBannerHeight = AdUtils.dpToPx(appContext, banner.adDisplayModel.getHeight());
						
						banner.adTriggerModel = AdTriggerDao.getInstance(appContext).findByAdIndexId(banner.adIndexModel.getId());
						// A cancelled load still returns 200 but leaves the ad unmarked;
						// onPostExecute then skips the hooks.
						if(!isCancelled())
							banner.mAdIndexDao.markShown(banner.adIndexModel.getId());
						else
						{
							Log.e(banner.TAG,  "************************* Task Cancelled *************************");
							Log.e(banner.TAG,  "************************* Task Cancelled *************************");
						}
						return 200;
					}
					else
					{
						Log.e(banner.TAG, "ad media not ready");
						resultCode = 405;
					}
				}
				return resultCode;
			}
		}

		/**
		 * Reports the result to the banner unless the task was cancelled.
		 */
		@Override
		protected final void onPostExecute(Object obj)
		{
			Integer result = (Integer) obj;
			// A task cancelled on detach reports nothing, so hooks never run on a detached banner.
			if(!isCancelled())
			{
				if(result == 200)
				{
					banner.onAdAvailable();
				}
				else
				{
					banner.onError(result);
				}
			}
		}

	}

	/**
	 * Receives the ad ready, empty response and screen on/off broadcasts
	 * 
	 */
	final class WakeUpReceiver extends BroadcastReceiver
	{
		private BaseBannerView banner;

		private WakeUpReceiver()
		{
			this.banner = BaseBannerView.this;
		}

		public final void onReceive(Context context, Intent intent)
		{
			// The same receiver serves local and system broadcasts, so each action is tested on
			// its own.
			if(intent.getAction().equalsIgnoreCase(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY))
			{
				banner.onSdkReady();
			}
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				isScreenOn = false;
				banner.onScreenOff();
			}
			else
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				isScreenOn = true;
				banner.onScreenOn();
			}
			// An empty response counts only when its EXTRA_TEXT equals this banner's alias,
			// ignoring case.
			if(intent.getAction().equalsIgnoreCase(DefaultManager.ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER) && intent.getExtras().getString(Intent.EXTRA_TEXT).equalsIgnoreCase(mZedoAlias))
			{
				emptyResFromServer = true;
			}
			
		}
	}
	
	boolean isScreenOn(){
		return isScreenOn;
	}

	/**
	 * Starts a task when none exists or the previous one has finished; while one is pending or
	 * running, the call does nothing.
	 */
	void loadAdFromDb(String tag){
		if(mZedoAlias != null)
		{
			if(loadAdAsyncTask == null)
			{
				loadAdAsyncTask = new LoadAdTask(this);
				loadAdAsyncTask.executeOnExecutor(AsyncTask2.TASK_EXECUTOR, new String[]{mZedoAlias});
			}
			else
			if(loadAdAsyncTask.getStatus() == AsyncTask2.TaskStatus.FINISHED)
			{
				loadAdAsyncTask = new LoadAdTask(this);
				loadAdAsyncTask.executeOnExecutor(AsyncTask2.TASK_EXECUTOR, new String[]{mZedoAlias});
			}
		}
	}
	
	// Helper methods

	/*
	 * Initialize the ad related data models
	 */
	void initComponents(Context c)
	{
		// The DAO is obtained with the application context.
		mAdIndexDao = AdIndexDao.getInstance(c.getApplicationContext());
		mAnimationType = DefaultManager.DEFAULT_BANNER_ANIMATION;
	}
	
	/**
	 * Types 1 to 4 pick scroll-top, scroll-bottom, fade and zoom; any other value gets the default
	 * animation. The scroll cases read mBannerHeight, so they depend on a finished load.
	 */
	Animation getCustomAnimation(int animtype)
	{
		Animation anim;
		switch (animtype)
		{
		case 1:
			anim = AdUtils.createScrollTopAnimation(mBannerHeight);
			break;
		case 2:
			anim = AdUtils.createScrollBottomAnimation(mBannerHeight);
			break;
		case 3:
			anim = AdUtils.createFadeAnimation();
			break;
		case 4:
			anim = AdUtils.createZoomAnimation();
			break;
		default:
			anim = DefaultManager.getDefaultBannerAnimation();
			break;
		}
		return anim;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		if(!wasAttachedToWindow)
		{
			wasAttachedToWindow = true;
			if(mLocalBroadcastManager == null)
				mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext().getApplicationContext());
			if(wakeUpReceiver == null)
				wakeUpReceiver = new WakeUpReceiver();
			IntentFilter localFilter = new IntentFilter();
			localFilter.addAction(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_READY);
			localFilter.addAction(DefaultManager.ACTION_ZEDO_EMPTY_RESPONSE_FROM_AD_SERVER);
			mLocalBroadcastManager.registerReceiver(wakeUpReceiver, localFilter);
			IntentFilter screenStateFilter = new IntentFilter();
			screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
			// Screen broadcasts are registered with the system through the view's context, not the
			// local manager, so detach has to unregister from both.
			getContext().registerReceiver(wakeUpReceiver, screenStateFilter);
			if(mZedoAlias != null)
			{
				loadAdFromDb("onAttachedToWindow");
			}
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		wasAttachedToWindow = false;
		mLocalBroadcastManager.unregisterReceiver(wakeUpReceiver);
		getContext().unregisterReceiver(wakeUpReceiver);
		releaseResources();
		
		if(loadAdAsyncTask != null){
			// Only a running task is cancelled; a pending one is just dropped, and the next attach
			// starts a fresh task.
			if(loadAdAsyncTask.getStatus() == AsyncTask2.TaskStatus.RUNNING)
				loadAdAsyncTask.cancel(true);
			loadAdAsyncTask = null;
		}
		
		super.onDetachedFromWindow();
	}
	
	/**
	 * Called on every detach, after the receivers are unregistered.
	 */
	abstract void releaseResources();
}
