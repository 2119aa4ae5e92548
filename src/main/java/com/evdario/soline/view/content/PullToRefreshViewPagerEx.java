/*
 * Subclasses the library's pull-to-refresh ViewPager and passes the XML attributes through, so
 * layouts can inflate it by this class name.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.extras.viewpager.PullToRefreshViewPager;

public class PullToRefreshViewPagerEx extends PullToRefreshViewPager
{

	public PullToRefreshViewPagerEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
