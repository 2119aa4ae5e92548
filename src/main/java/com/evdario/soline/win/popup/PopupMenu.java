/*
 * App-level base for popup menus, wrapping the common PopupMenu. It applies the commonPopupTheme
 * attribute as the popup's theme when one resolves. It registers with NotifyApp on construction
 * and unregisters on dismiss. When the configuration changes, it closes itself by posting the
 * dismiss to its content view instead of dismissing inline.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.PopupWindow;

import com.evdario.soline.R;
import com.evdario.soline.msg.notify.NotifyApp;
import com.evdario.soline.utility.UtilityLog;

public class PopupMenu extends com.evdario.soline.common.win.popup.PopupMenu implements PopupWindow.OnDismissListener, NotifyApp.OnNotifyListener
{
	public interface OnItemClickListener extends com.evdario.soline.common.win.popup.PopupMenu.OnItemClickListener
	{
	}

	public PopupMenu(Context context, AttributeSet attrs)
	{
		super(createContext(context), attrs);
		setOnDismissListener(this);
		// The matching unregister happens only in onDismiss.
		NotifyApp.register(this);
	}

	@Override public void onDismiss()
	{
		try
		{
			do
			{
				NotifyApp.unregister(this);
			}
			while (false);
		}
		catch (Exception e)
		{
			UtilityLog.error(e);
		}
	}

	@Override public void onConfigurationChanged(Configuration config)
	{
		try
		{
			do
			{
				// Posting defers dismiss until after this notification callback has returned; it
				// then runs from the content view's message queue.
				getContentView().post(onDismiss);
			}
			while (false);
		}
		catch (Exception e)
		{
			UtilityLog.error(e);
		}
	}


	private final Runnable onDismiss = new Runnable()
	{
		@Override public void run()
		{
			try
			{
				do
				{
					dismiss();
				}
				while (false);
			}
			catch (Exception e)
			{
				UtilityLog.error(e);
			}
		}
	};


	private static final Context createContext(Context context)
	{
		Context rtn = context;
		try
		{
			do
			{
				// Only commonPopupTheme is read from CommonTheme.
				TypedArray typed = context.obtainStyledAttributes(R.styleable.CommonTheme);
				int theme = typed.getResourceId(R.styleable.CommonTheme_commonPopupTheme, 0);
				typed.recycle();
				// A resource id of 0 means no popup theme is set, so the caller's context is
				// returned unchanged; an exception also falls back to that context.
				if (theme == 0) break;
				rtn = new ContextThemeWrapper(context, theme);
			}
			while (false);
		}
		catch (Exception e)
		{
			UtilityLog.error(e);
		}
		return rtn;
	}
}
