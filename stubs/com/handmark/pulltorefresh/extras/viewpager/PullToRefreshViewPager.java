package com.handmark.pulltorefresh.extras.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * STAND-IN for PullToRefresh's ViewPager extra, which no registry serves: a ViewPager that is
 * pulled sideways, from its first page towards the start and from its last page towards the end.
 * Written from the calls of the app's PullToRefreshViewPagerEx and PageEntry.
 */
public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {
	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		return new ViewPager(context, attrs);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// The library also answers false while no adapter is set; here an adapter-less pager at
		// item 0 is ready.
		return getRefreshableView().getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ViewPager pager = getRefreshableView();
		PagerAdapter adapter = pager.getAdapter();
		return adapter != null && pager.getCurrentItem() == adapter.getCount() - 1;
	}
}
