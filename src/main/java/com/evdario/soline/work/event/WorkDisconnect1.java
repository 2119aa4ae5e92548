/*
 * Disconnects one line. It looks up the URI stored for main-line row _id, sets it as this event's
 * URI before getServer is called, and asks ProxyManager to disconnect that URI. A nonzero result
 * or any exception records the generic error.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.proxy.ProxyManager;

public class WorkDisconnect1 extends WorkServer
{
	private final long _id;

	public WorkDisconnect1(long id)
	{
		_id = id;
	}


	@Override
	protected void onExec(Context context)
	{
		try
		{
			do
			{
				String uri = DataResolverMainLine.getUri(_id);
				setUri(uri);
				String server = getServer();
				int result = ProxyManager.disconnect(server, uri);
				if (result != 0) throw new RuntimeException();
			}
			while (false);
		}
		catch (Exception e)
		{
			setError(context, R.string.work_event_err_1);
		}
	}
}
