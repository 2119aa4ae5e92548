/*
 * Guide panel whose add button opens PopupLineAdd next to that button, unless the app is busy.
 */
package com.evdario.soline.view.guide;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.win.popup.PopupLineAdd;

public class GuideLine extends FrameLayout implements View.OnClickListener
{
    private final View _view_add;

// Constructor
    public GuideLine(Context context, AttributeSet attrs)
    {
	super(context, attrs);

	inflate(context, R.layout.guide_line, this);

	_view_add = findViewById(R.id.add);
	_view_add.setOnClickListener(this);
    }

// Interface - View.OnClickListener
    @Override
    public void
    onClick(View view)
    {
	try {
	    try {
		// Busy is signalled with SkipException, which the inner catch swallows silently; real
		// errors reach the outer catch and are logged.
		if (Busy.isBusy() == true) {
		    throw new App.SkipException();
		}

		final Rect rect = new Rect();

		_view_add.getGlobalVisibleRect(rect);

		// Offsets the popup a third into the button: a visible rect at left 300, top 900, size
		// 150x90 places it at (350, 930).
		final int offset_x = rect.width() / 3;
		final int offset_y = rect.height() / 3;
		final PopupLineAdd item_popup = new PopupLineAdd(getContext(), null);

		item_popup.show(_view_add, Gravity.TOP | Gravity.LEFT, rect.left + offset_x, rect.top + offset_y);
	    }
	    catch (App.SkipException ex) {
	    }
	}
	catch (Exception ex) {
	    UtilityLog.error(ex);
	}
    }
}
