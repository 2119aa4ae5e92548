/*
 * Empty-state view for the line list that shows either a text child or a guide child, depending on
 * the row count from DataResolverMainLine. It registers an observer on DataMain.Line.URI in
 * onAttachedToWindow and unregisters it in onDetachedFromWindow. Each change notification
 * recomputes which child is visible.
 */
package com.evdario.soline.view.menu;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdario.soline.R;
import com.evdario.soline.data.DataMain;
import com.evdario.soline.data.resolver.DataResolver;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.utility.UtilityLog;

public class EmptyLine extends LinearLayout
{
    private final View _view_text;
    private final View _view_guide;

// Constructor
    public EmptyLine(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	LayoutInflater.from(context).inflate(R.layout.empty_line, this, true);

	_view_text = findViewById(R.id.text);
	_view_guide = findViewById(R.id.guide);
    }

// super - LinearLayout
    @Override
    protected void
    onAttachedToWindow()
    {
	super.onAttachedToWindow();

	try {
	    setView();
	    // setView() runs before registering so the state is correct immediately, not only after
	    // the first change.
	    DataResolver.register(DataMain.Line.URI, true, onData);
	}
	catch (Exception ex) {
	    UtilityLog.error(ex);
	}
    }

    @Override
    protected void
    onDetachedFromWindow()
    {
	try {
	    // Unregistered before the super call, so no change callback is left tied to a detached
	    // view.
	    DataResolver.unregister(onData);
	}
	catch (Exception ex) {
	    UtilityLog.error(ex);
	}
	super.onDetachedFromWindow();
    }

// private
    private void
    setView()
    {
	final int count = DataResolverMainLine.getCount();
	// Exactly one child is visible: count 3 shows the text and hides the guide, and count 0 does
	// the reverse.
	_view_text.setVisibility(count > 0 ? VISIBLE : GONE);
	_view_guide.setVisibility(count > 0 ? GONE : VISIBLE);
    }

// ContentObserver
    private ContentObserver onData = new ContentObserver(new Handler())
    {
	@Override
	public void
	onChange(boolean self)
	{
	    try {
		setView();
	    }
	    catch (Exception ex) {
		UtilityLog.error(ex);
	    }
	}
    };
}
