/*
 * Footer offering a plugin dialog and a promotion link. The plugin label is chosen once at
 * construction from Package.isFull(). Visibility is recomputed on each attach: the footer shows
 * only when Package.getInstalled() is above zero, otherwise it is GONE. Both text views share one
 * click handler that dispatches by view id and logs any failure.
 */
package com.evdario.soline.view.guide;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.win.dialog.DialogPlugin;

public class GuideFooter extends FrameLayout implements View.OnClickListener
{
    private final TextView _view_plugin;
    private final TextView _view_promote;

// Constructor
    public GuideFooter(Context context, AttributeSet attrs)
    {
	super(context, attrs);
	// Read only here, so the label does not follow later changes until the view is recreated.
	final boolean full = com.evdario.soline.Package.isFull();

	inflate(context, R.layout.guide_footer, this);

	_view_plugin = (TextView)findViewById(R.id.plugin);
	_view_promote = (TextView)findViewById(R.id.promote);

	_view_plugin.setText(
	    full ? R.string.guide_footer_plugin_1 : R.string.guide_footer_plugin_2
	);
	_view_plugin.setOnClickListener(this);
	_view_promote.setOnClickListener(this);
    }

// super - FrameLayout
    @Override
    protected void
    onAttachedToWindow()
    {
	super.onAttachedToWindow();

	try {
	    setView();
	}
	catch (Exception ex) {
	    UtilityLog.error(ex);
	}
    }

// Interface - View.OnClickListener
    @Override
    public void
    onClick(View view)
    {
	try {
	    final int id = view.getId();
	    final Context context = getContext();

	    // Both text views route here, so the view id selects the action.
	    if (id == R.id.plugin) {
		DialogPlugin.show(context);
	    }
	    else if (id == R.id.promote) {
		// Opens the URL from the promote string resource; if no activity can handle it, the
		// exception is logged.
		context.startActivity(new Intent(
		    Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.promote))
		));
	    }
	}
	catch (Exception ex) {
	    UtilityLog.error(ex);
	}
    }

// private
    private void
    setView()
    {
	final Context context = getContext();
	final boolean active = isActive(context);

	setVisibility(active ? VISIBLE : GONE);
    }

    private static final boolean
    isActive(Context context)
    {
	boolean rtn = true;
	// A count of zero or below hides the footer.
	if (com.evdario.soline.Package.getInstalled() <= 0) {
	    rtn = false;
	}
	return rtn;
    }
}
