/*
 * Guide panel showing a link assembled from string resources on each attach. isActive() returns
 * true when Package.getInstalled() is zero or below, which is the opposite of GuideFooter's test.
 */
package com.evdario.soline.view.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evdario.soline.R;
import com.evdario.soline.common.html.HtmlBuilder;
import com.evdario.soline.common.view.TextHtml;
import com.evdario.soline.utility.UtilityLog;

public class GuidePlugin extends FrameLayout
{
    private final TextHtml _view_link;

// Constructor
    public GuidePlugin(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	inflate(context, R.layout.guide_plugin, this);

	_view_link = (TextHtml)findViewById(R.id.link);
    }

// super - FrameLayout
    @Override
    protected void
    onAttachedToWindow()
    {
	super.onAttachedToWindow();

	try {
	    final Context context = getContext();
	    // Rebuilt on every attach, so the strings are read from the current context each time; any
	    // failure is logged and leaves the previous text.
	    final HtmlBuilder link = new HtmlBuilder();

	    link.A(context.getString(R.string.plugin));
	    link.TEXT(context.getString(R.string.guide_plugin_link));
	    link.A();

	    _view_link.setText(link.toString());
	}
	catch (Exception ex) {
	    UtilityLog.error(ex);
	}
    }

// public
    public static final boolean
    isActive(Context context)
    {
	// True when nothing is installed, including negative counts.
	return (com.evdario.soline.Package.getInstalled() <= 0);
    }
}
