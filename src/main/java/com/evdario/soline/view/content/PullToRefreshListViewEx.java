/*
 * Subclasses the library's pull-to-refresh list only to add a two-argument constructor, which
 * passes the context and layout attributes straight through.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * List class named in the layout; inflation uses the constructor that takes attributes.
 */
public class PullToRefreshListViewEx extends PullToRefreshListView
{

	public PullToRefreshListViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

}
