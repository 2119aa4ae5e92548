/*
 * Popup menu for one watched line identified by a URI. It offers turning the watch off after a
 * confirmation, or opening the line in list or page form. The URI given to show is kept in _uri
 * and read later by both the click handler and the confirm listener, so show must run before any
 * item is clicked. As in the other popup, every action is dropped while Busy reports work in
 * progress.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogMsg;
import com.evdario.soline.msg.event.EventMain;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkWatchDelete;

public class PopupLineWatch extends PopupMenu implements PopupMenu.OnItemClickListener
{
	/**
	 * Replaced on each show and null before the first one; the confirm listener uses whatever
	 * value is current when the user confirms.
	 */
	private String _uri;

	public PopupLineWatch(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setChoiceMode(CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}


	public void show(View v, int gravity, int x, int y, String uri)
	{
		_uri = uri;
		Adapter adapter = new Adapter(getContext());
		adapter.add(R.id.popup_line_watch_off, R.drawable.icon_watch_on, R.string.popup_line_watch_off);
		adapter.add(R.id.popup_line_watch_list, R.drawable.icon_view_list, R.string.popup_line_watch_list);
		adapter.add(R.id.popup_line_watch_page, R.drawable.icon_view_page, R.string.popup_line_watch_page);
		setAdapter(adapter);
		showPopup(v, gravity, x, y, 0);
	}


	@Override
	public void onItemClick(int position, long id)
	{
		try
		{
			do
			{
				if (Busy.isBusy()) throw new App.SkipException();
				if (id == R.id.popup_line_watch_off)
				{
					DialogMsg.confirm(getContext(), R.string.popup_line_watch_msg_1, R.drawable.icon_watch_off, onOff, null);
				}
				else if (id == R.id.popup_line_watch_list)
				{
					// The list item passes 0 and the page item passes 1 as the second argument;
					// both pass true as the third.
					EventMain.open(_uri, 0, true);
				}
				else if (id == R.id.popup_line_watch_page)
				{
					EventMain.open(_uri, 1, true);
				}
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
		catch (Exception e)
		{
			UtilityLog.error(e);
		}
	}


	private final DialogInterface.OnClickListener onOff = new DialogInterface.OnClickListener()
	{
		@Override public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				do
				{
					if (Busy.isBusy()) throw new App.SkipException();
					// Queues deletion of the watch for the URI stored by the last show call.
					WorkClient.request(new WorkWatchDelete(_uri));
				}
				while (false);
			}
			catch (App.SkipException e)
			{
			}
			catch (Exception e)
			{
				UtilityLog.error(e);
			}
		}
	};
}
