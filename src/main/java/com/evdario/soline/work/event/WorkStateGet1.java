/*
 * Finds a stored line's URI by row id and asks the proxy for that line's state. getState returns
 * the result afterward, or -1 when the lookup fails.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.proxy.ProxyManager;

public class WorkStateGet1 extends WorkServer
{
	private final long _id;
	private int _state;

	public WorkStateGet1(long id) {
		_id = id;
		_state = -1;
	}

	public int getState() {
		return _state;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			_state = -1;

			String uri = DataResolverMainLine.getUri(_id);
			setUri(uri);
			String server = getServer();
			_state = ProxyManager.getState(server, uri);
		}

		catch (App.SkipException e1) {
			;
		}

		catch (Exception e2) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
