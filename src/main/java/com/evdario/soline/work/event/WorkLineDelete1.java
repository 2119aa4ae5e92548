/*
 * Deletes one stored line by its row id, turning any exception into the generic error message.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.work.WorkEvent;

public class WorkLineDelete1 extends WorkEvent
{
	private final long _id;

	public WorkLineDelete1(long id) {
		_id = id;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			DataResolverMainLine.delete(_id);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
