package com.garlalin.androidsdk.banners;

import android.view.View;
import android.widget.AbsListView;

final class ScrollVisibilityListener implements AbsListView.OnScrollListener
{
	private ZedoStickyBanner banner;

	ScrollVisibilityListener(ZedoStickyBanner stickyBanner)
	{
		banner = stickyBanner;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state)
	{
		// While the list moves, the banner is hidden (INVISIBLE, which keeps its space) and
		// its handler paused. Both are restored when scrolling goes idle.
		if(state == AbsListView.OnScrollListener.SCROLL_STATE_FLING || state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
		{
			banner.setVisibility(View.INVISIBLE);
			banner.pauseHandler();
		}
		
		else if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			banner.setVisibility(View.VISIBLE);
			banner.resumeHandler();
		}
	}
}
