/*
 * Disconnects each server ProxyManager reports as active, passing a null URI. A nonzero result
 * marks failure, but the loop still tries the remaining servers before the generic error is
 * recorded.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.work.WorkEvent;

public class WorkDisconnect extends WorkEvent
{
	public WorkDisconnect()
	{
	}


	@Override
	protected void onExec(Context context)
	{
		try
		{
			do
			{
				boolean err = false;
				for (String server : ProxyManager.getServer())
				{
					if (ProxyManager.isActive(server) == false) continue;
					if (ProxyManager.disconnect(server, null) != 0) err = true;
				}
				if (err) throw new RuntimeException();
			}
			while (false);
		}
		catch (Exception e)
		{
			setError(context, R.string.work_event_err_1);
		}
	}
}
