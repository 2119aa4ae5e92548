/*
 * Stops watching a line by resetting its news count in the main table to zero and then removing
 * its watch row. An exception in either step records the generic error.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.work.WorkEvent;

public class WorkWatchDelete extends WorkEvent
{
	private final String _uri;

	public WorkWatchDelete(String uri) {
		_uri = uri;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			DataResolverMainLine.setNews(_uri, 0, true);
			DataResolverWatchLine.delete(_uri, true);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
