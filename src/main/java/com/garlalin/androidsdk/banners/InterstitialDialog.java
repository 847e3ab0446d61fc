/*
 * Shows one ad for an alias as a dialog, popup or full page. loadAd runs PrepareAdTask, which
 * reads the next ad's index, display and trigger records, fills the dialog's fields and marks the
 * ad shown. It then shows the dialog, or, when no ad exists, sends the rendered action with id -1.
 * onCreate scales the ad to the screen, chooses an ImageView, a plain WebView or an MraidWebView
 * by ad type, and sets the entry animation and layout. onShow loads any markup, starts the
 * animation and reports the render. onStop tears down what onCreate built. Taps and web
 * navigations dismiss the dialog and open the URL through a VIEW intent.
 */
package com.garlalin.androidsdk.banners;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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

import java.lang.ref.WeakReference;

public final class InterstitialDialog extends Dialog implements DialogInterface.OnShowListener, View.OnClickListener,
	Animation.AnimationListener, MraidListener, MraidWebView.HtmlAdViewListener
{

	/**
	 * 1 to 4 pick scroll-top, scroll-bottom, fade and zoom entry animations; any other value uses
	 * the default animation.
	 */
	public int animationType;
	private int adWidth;
	private int adHeight;
	/**
	 * Ad size scaled to fit the screen, in pixels; computed in onCreate.
	 */
	private Pair<Integer, Integer> displaySize;
	private Bitmap bannerBitmap;
	private RelativeLayout container;
	private ImageView closeButton;
	private BitmapDrawable closeDrawable;
	private Animation entryAnimation;
	private long indexId;
	private String adType;
	private String clickUrl;
	/**
	 * Ad content that the MraidWebView loads for the HTML ad type.
	 */
	private String htmlFile;
	/**
	 * Markup generated for GIF banners; when set, the banner is shown in a plain WebView instead
	 * of an ImageView.
	 */
	private String htmlMarkup;
	private View contentView;
	private ClickWebViewClient clickClient;
	private String alias;
	/**
	 * Ad width in dp, unconverted, used as the denominator for the web view's initial scale.
	 */
	private int contentWidth;
	private int closeMargin;
	/**
	 * -1 marks popup mode, set by the two-argument constructor; any other value means full page.
	 */
	private int displayMode = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
	
	/**
	 * Truncates toward zero: computePercent(1005, 320) gives 314.06, returned as 314.
	 */
	private static int computePercent(int firstNum, int secondNum)
	{
		double percent = ((double) firstNum / secondNum) * 100;
		return (int) percent;
	}

	private void fireAdRendered(long indexId)
	{
		Intent intent = new Intent(getContext(), ZedoAdServingService.class); 
		intent.setAction(DefaultManager.ACTION_ZEDO_ANDROID_SDK_AD_RENDERED);
		intent.putExtra("_id", indexId);
		intent.putExtra(DefaultManager.KEY_ALIAS, alias);
		getContext().startService(intent);
	}
	
	/**
	 * Detaches the client, clears history and cache, and blanks the page before destroy. Which
	 * call blanks it depends on the API level: loading about:blank on JELLY_BEAN_MR2 and later,
	 * clearView on earlier levels. freeMemory runs only below KITKAT.
	 */
	private static void destroyWebView(WebView webView)
	{
		webView.setWebViewClient(null);
		webView.clearHistory();
		webView.clearCache(true);
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT)
			webView.freeMemory();
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
			webView.loadUrl("about:blank");
		else
			webView.clearView();
		webView.destroy();
	}
	
	/**
	 * The mode argument is not read. This constructor keeps the full-page displayMode with the
	 * translucent full-screen theme.
	 */
	public InterstitialDialog(Context context, int mode, String alias)
	{
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.alias = alias;
	}
	
	/**
	 * Popup mode: the default dialog theme and displayMode -1.
	 */
	public InterstitialDialog(Context context, String alias)
	{
		super(context);
		this.displayMode = -1;
		this.alias = alias;
	}

	/**
	 * The dialog is shown by the task, not by the caller. onCreate reads adType, which only the
	 * task fills.
	 */
	public final void loadAd()
	{
		PrepareAdTask prepareAdTask = new PrepareAdTask(this);
		prepareAdTask.execute(new Void[]
		{ null });
	}

	@Override
	public final void onCloseRequested()
	{
		dismiss();
	}

	public final void mraidAdClosed()
	{
		dismiss();
	}

	public final void mraidAdExpanded()
	{
	}

	public final void mraidAdResized()
	{
	}

	/**
	 * The close button stays hidden until the entry animation finishes.
	 */
	public final void onAnimationEnd(Animation animation)
	{
		closeButton.setVisibility(View.VISIBLE);
	}

	public final void onAnimationRepeat(Animation animation)
	{
	}

	public final void onAnimationStart(Animation animation)
	{
	}

	public final void onClick(View view)
	{
		if(view == closeButton)
		{
			dismiss();
		}
		else
		{
			// Clicks with an empty clickUrl do nothing. Otherwise the dialog is dismissed before
			// the browser intent starts; a URL that no app handles opens nothing.
			if(!TextUtils.isEmpty(clickUrl))
			{
				dismiss();
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(clickUrl));
				try
				{
					getContext().startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawable(null);
		setCanceledOnTouchOutside(false);
		// This must stay before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		container = new RelativeLayout(getContext());
		container.setPadding(0, 0, 0, 0);
		setContentView(container);
		setOnShowListener(this);
		closeButton = new ImageView(getContext());
		closeButton.setId(1);
		closeButton.setScaleType(ImageView.ScaleType.FIT_START);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeDrawable = DefaultManager.getCloseButtonDrawable(getContext());
		closeButton.setImageDrawable(closeDrawable);
		closeButton.setOnClickListener(this);
		closeButton.setVisibility(View.GONE);
		// 25 dp gap kept above and right of the popup content for the close button.
		closeMargin = AdUtils.dpToPx(getContext(), 25);
		FrameLayout.LayoutParams closeparams = new FrameLayout.LayoutParams(AdUtils.dpToPx(getContext(), 40),
				AdUtils.dpToPx(getContext(), 50));
		closeparams.gravity = Gravity.RIGHT;
		// The close button goes onto the decor view, outside the container, pinned to the right.
		ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
		rootView.addView(closeButton, closeparams);
		rootView.setPadding(0, 0, 0, 0);
		rootView.setBackgroundColor(Color.TRANSPARENT);
		
		int width = adWidth;
		int height = adHeight;
		int statusBarHeight = AdUtils.getStatusBarHeight(getContext());
		int navBarHeight = 0;
		// Full page uses the whole display height; popup subtracts the status and navigation bars.
		int displayHeight = getContext().getResources().getDisplayMetrics().heightPixels;
		if (displayMode == -1)
		{
			// the navigation bar height is taken off with the status bar height
			Resources resources = getContext().getResources();
			int resourceId = resources.getIdentifier("navigation_bar_height",
					"dimen", "android");
			if (resourceId > 0)
			{
				navBarHeight = resources.getDimensionPixelSize(resourceId);
			}
			statusBarHeight += navBarHeight;
			// Example: 1920 - 48 - 96 = 1776.
			displayHeight -= statusBarHeight;
		}
		// This fits the ad inside the screen width and the available height, keeping its aspect
		// ratio. Example: a 320x50 px ad on a 1080-wide screen with 1776 available gives
		// widthScale 3.375 and heightScale 35.52, so 1080x169.
		float widthScale = AdUtils.getScreenWidth(getContext()) / (float) width;
		float heightScale = displayHeight / (float) height;
		float scale = widthScale < heightScale ? widthScale : heightScale;
		displaySize = new Pair<>(Math.round(scale * width),
				Math.round(scale * height));
		
		if (adType.equalsIgnoreCase("stdbanner"))
		{
			if (!TextUtils.isEmpty(htmlMarkup))
			{
				// The GIF markup is loaded into this view in onShow, once the dialog is showing.
				WebView webView = new WebView(getContext().getApplicationContext());
				webView.setBackgroundColor(Color.TRANSPARENT);
				clickClient = new ClickWebViewClient(this);
				webView.setWebViewClient(clickClient);
				webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
				webView.getSettings().setAllowFileAccess(true);
				webView.getSettings().setJavaScriptEnabled(true);
				contentView = webView;
			}
			else
			{
				ImageView imageView = new ImageView(getContext());
				// In popup mode the bitmap is stretched to exactly the scaled display size.
				if (displayMode == -1)
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bannerBitmap);
				imageView.setOnClickListener(this);
				contentView = imageView;
			}
		}
		else
		{
			if (adType.equalsIgnoreCase(DefaultManager.AD_TYPE_HTML))
			{
				// Any adType other than stdbanner or the HTML type gets no content view here.
				MraidWebView mraidWebView = new MraidWebView(getContext(), true);
				contentView = mraidWebView;
				mraidWebView.setHtmlAdViewListener(this);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					mraidWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				mraidWebView.setBackgroundColor(Color.TRANSPARENT);
				mraidWebView.setMraidListener(this);
				mraidWebView.loadHtml(htmlFile);
				if (displayMode == -1)
				{
					// Popup mode leaves room for the close margin. Example: 1080 minus a 75 px
					// margin is 1005, and with contentWidth 320 the initial scale is 314 percent.
					int webViewWidth = displaySize.first
							- closeMargin;
					mraidWebView.setInitialScale(computePercent(webViewWidth,
							contentWidth));
				}
				else
				{
					mraidWebView.setInitialScale(computePercent(
							displaySize.first, contentWidth));
				}
			}
		}
		Animation entryAnimation;
		// Same type mapping as the banner views, but the scroll animations use the unscaled
		// adHeight.
		switch (animationType)
		{
		case 1:
			entryAnimation = AdUtils.createScrollTopAnimation(adHeight);
			break;
		case 2:
			entryAnimation = AdUtils.createScrollBottomAnimation(adHeight);
			break;
		case 3:
			entryAnimation = AdUtils.createFadeAnimation();
			break;
		case 4:
			entryAnimation = AdUtils.createZoomAnimation();
			break;
		default:
			entryAnimation = AdUtils.createDefaultAnimation();
			break;
		}
		this.entryAnimation = entryAnimation;
		
		// Content is centered at the scaled size; in popup mode it is offset by the close margin
		// on top and right.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(displaySize.first,
				displaySize.second);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		if (displayMode == -1)
		{
			params.topMargin = closeMargin;
			params.rightMargin = closeMargin;
		}
		// In popup mode the container shrinks to the ad plus the margin, anchored top-right. In
		// full page it fills the window on black.
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) container.getLayoutParams();
		if (displayMode == -1)
		{
			params2.width = displaySize.first;
			params2.height = displaySize.second
					+ closeMargin;
			params2.gravity = Gravity.TOP | Gravity.RIGHT;
			container.setLayoutParams(params2);
			// Shared state that onStop resets to none.
			DefaultManager.currentInterstitialMode = DefaultManager.INTERSTITIAL_MODE_POPUP;
			container.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			params2.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params2.height = FrameLayout.LayoutParams.MATCH_PARENT;
			container.setLayoutParams(params2);
			DefaultManager.currentInterstitialMode = DefaultManager.INTERSTITIAL_MODE_FULL_PAGE;
			container.setBackgroundColor(Color.BLACK);
		}
		container.addView(contentView, params);
	}

	// lifecycle methods
	public final void onShow(DialogInterface dialog)
	{
		// The markup is loaded only at show time, with a file base URL so that its local image loads.
		if (!TextUtils.isEmpty(htmlMarkup))
			((WebView) contentView).loadDataWithBaseURL("file:///", htmlMarkup, "text/html", "utf-8", null);
		entryAnimation.setAnimationListener(this);
		container.startAnimation(entryAnimation);
		fireAdRendered(indexId);
	}

	/**
	 * Releases whatever onCreate built for the ad type: the bitmap and ImageView, or the WebView
	 * and its click client. It also releases the close bitmap and the animation.
	 */
	protected final void onStop()
	{
		super.onStop();
		DefaultManager.currentInterstitialMode = DefaultManager.INTERSTITIAL_MODE_NONE;
		container.removeAllViews();
		if ("stdbanner".equalsIgnoreCase(adType))
		{
			if (TextUtils.isEmpty(htmlMarkup))
			{
				ImageView imageView = (ImageView) contentView;
				if (bannerBitmap != null && !bannerBitmap.isRecycled())
				{
					bannerBitmap.recycle();
					bannerBitmap = null;
				}
				imageView.setImageBitmap(null);
				imageView.setImageDrawable(null);
			}

			else
			{
				destroyWebView((WebView) contentView);
				// Clearing the weak reference stops any late navigation from reaching this dialog.
				clickClient.clearDialog();
				clickClient = null;
			}
		}
		else if (DefaultManager.AD_TYPE_HTML.equalsIgnoreCase(adType))
		{
			destroyWebView((WebView) contentView);
		}
		Bitmap closeBitmap = closeDrawable.getBitmap();
		if (!closeBitmap.isRecycled())
			closeBitmap.recycle();
		closeButton.setImageBitmap(null);
		closeButton.setImageDrawable(null);
		closeDrawable = null;
		entryAnimation.cancel();
		entryAnimation.setAnimationListener(null);
		entryAnimation = null;
		contentView = null;
	}

	// Prepare the ad in background thread
	static final class PrepareAdTask extends AsyncTask
	{
		private InterstitialDialog dialog;
		private Context appContext;
		private AdIndex indexRecord;

		public PrepareAdTask(InterstitialDialog dialog)
		{
			this.dialog = dialog;
			appContext = this.dialog.getContext().getApplicationContext();
		}

		/**
		 * Returns null when no ad is found and true otherwise, filling the dialog's fields on this
		 * background thread.
		 */
		protected final Object doInBackground(Object args[])
		{
			Boolean success = null;
			// initialise db
			AdIndexDao indexDao = AdIndexDao.getInstance(appContext);
			// get next ad
			if(AdUtils.isNetworkAvailable(appContext))
				indexRecord = indexDao.findNextAd(this.dialog.alias);
			else
				indexRecord = indexDao.findNextNonHtmlAd(this.dialog.alias);
			// if no record, success stays null
			if (indexRecord == null)
			{
			}
			else
			{
				dialog.indexId = indexRecord.getId();
				// fetch ad display
				AdUtils adDisplay = AdDisplayDao.getInstance(appContext).findByAdId(indexRecord.getAdId());
				// fetch ad trigger
				AdIndexRecord adTrigger = AdTriggerDao.getInstance(appContext).findByAdIndexId(
						dialog.indexId);
				// extract ad information
				dialog.adType = indexRecord.getAdType();
				// contentWidth keeps the dp value, while adWidth and adHeight are converted to
				// pixels.
				dialog.contentWidth = adDisplay.getWidth();
				dialog.adWidth = AdUtils.dpToPx(appContext, adDisplay.getWidth());
				dialog.adHeight = AdUtils.dpToPx(appContext, adDisplay.getHeight());
				dialog.clickUrl = adTrigger.getClickUrl();
				if ("stdbanner".equalsIgnoreCase(indexRecord
						.getAdType()))
				{
					String fileString = adDisplay.getPath();
					if ((AdUtils.normalizePath(fileString)).endsWith(".gif"))
					{
						String prefix = new StringBuilder("file://")
							.append(fileString).toString();
						dialog.htmlMarkup = new StringBuilder()
							.append("<html><head><style>body{padding:0px;margin:0px;} img{width:100%;height:100%}</style></head>")
							.append("<body><a href=\"").append(htmlAttribute(dialog.clickUrl)).append("\" target=\"_blank\"><img src=\"")
							.append(htmlAttribute(prefix)).append("\"/></a></body></html>").toString();
					}
					else
					{
						dialog.bannerBitmap = BitmapFactory.decodeFile(fileString);
					}
				}
				else
				{
					if (DefaultManager.AD_TYPE_HTML.equalsIgnoreCase(indexRecord
							.getAdType()))
					{
						dialog.htmlFile = adDisplay.getContent();
					}
				}
				// mark ad as displayed
				indexDao.markShown(dialog.indexId);
				success = true;
			}
			return success;
		}

		private static String htmlAttribute(String value)
		{
			// A null value becomes an empty string; anything else is HTML-escaped so it fits
			// inside a quoted attribute.
			return value == null ? "" : TextUtils.htmlEncode(value);
		}

		protected final void onPostExecute(Object obj)
		{
			Boolean success = (Boolean) obj;
			// With no ad, a rendered action with id -1 is sent instead of showing the dialog.
			if (indexRecord == null)
			{
				dialog.fireAdRendered(-1);
			}
			else
			{
				if (success)
				{
					// Exceptions from show are only printed, so a failed show leaves the ad marked
					// shown.
					try
					{
						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Keeps only a weak reference to the dialog. Every navigation dismisses the dialog and opens
	 * in an external app, if one handles it. Returning true stops the WebView from loading the URL
	 * itself.
	 */
	static final class ClickWebViewClient extends WebViewClient
	{
		private WeakReference dialogRef;

		public ClickWebViewClient(InterstitialDialog dialog)
		{
			dialogRef = new WeakReference(dialog);
		}

		public final void clearDialog()
		{
			dialogRef.clear();
		}

		/**
		 * Always returns true, so the WebView itself never navigates away from the ad.
		 */
		public final boolean shouldOverrideUrlLoading(WebView view,
				String url)
		{
			InterstitialDialog dialog = (InterstitialDialog) dialogRef
					.get();
			if (dialog != null)
			{
				dialog.dismiss();
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(url));
				try
				{
					dialog.getContext().startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
			}
			return true;
		}
	}

}
