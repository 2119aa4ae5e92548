/*
 * Shows a two-item popup menu, one item to disconnect and one to update, and turns each pick into
 * a confirmation dialog. The dialog's confirm listener queues background work through WorkClient.
 * Busy.isBusy is checked twice: when the item is clicked and again when the dialog is confirmed,
 * since work may start while the dialog is open. While busy, the action is dropped silently, and
 * any other failure is only logged.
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
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkDisconnect;
import com.evdario.soline.work.event.WorkLineUpdate;
import com.evdario.soline.work.event.WorkWatchUpdate;

public class PopupLineOther extends PopupMenu implements PopupMenu.OnItemClickListener
{
	public PopupLineOther(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setChoiceMode(CHOICE_MODE.NONE);
		setOnItemClickListener(this);
	}


	public void show(View v, int gravity, int x, int y)
	{
		Adapter adapter = new Adapter(getContext());
		// A new adapter is built on every show, so the menu holds exactly these two entries each
		// time. The icon argument here is 0, where PopupLineWatch passes drawable resources.
		adapter.add(R.id.popup_line_other_disconnect, 0, R.string.popup_line_other_disconnect);
		adapter.add(R.id.popup_line_other_update, 0, R.string.popup_line_other_update);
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
				// SkipException serves as an early exit: it is caught and ignored below, so a tap
				// made while busy does nothing at all.
				if (Busy.isBusy()) throw new App.SkipException();
				if (id == R.id.popup_line_other_disconnect)
				{
					// No work is queued here; only confirming the dialog reaches the onDisconnect
					// listener.
					DialogMsg.confirm(getContext(), R.string.popup_line_other_msg_1, 0, onDisconnect, null);
				}
				else if (id == R.id.popup_line_other_update)
				{
					DialogMsg.confirm(getContext(), R.string.popup_line_other_msg_2, 0, onUpdate, null);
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


	private final DialogInterface.OnClickListener onDisconnect = new DialogInterface.OnClickListener()
	{
		@Override public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				do
				{
					if (Busy.isBusy()) throw new App.SkipException();
					WorkClient.request(new WorkDisconnect());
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


	private final DialogInterface.OnClickListener onUpdate = new DialogInterface.OnClickListener()
	{
		@Override public void onClick(DialogInterface dialog, int which)
		{
			try
			{
				do
				{
					if (Busy.isBusy()) throw new App.SkipException();
					// Both events go to the single work thread's handler, which processes messages
					// in order, so the line update runs before the watch update.
					WorkClient.request(new WorkLineUpdate());
					WorkClient.request(new WorkWatchUpdate());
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
