/*
 * Sets one stored line's active state by row id, reporting any exception as the generic error
 * message.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.work.WorkEvent;

public class WorkLineActive1 extends WorkEvent
{
	private final long _id;
	private final boolean _active;

	public WorkLineActive1(long id, boolean active) {
		_id = id;
		_active = active;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			// The resolver takes an inactive flag, so the value is negated: active true writes
			// inactive false.
			DataResolverMainLine.setInactive(_id, !_active);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
