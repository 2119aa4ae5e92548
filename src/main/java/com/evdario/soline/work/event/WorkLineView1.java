/*
 * Stores a view value for one line, found by row id, through the main line resolver. Any exception
 * is reported as the generic error message.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.work.WorkEvent;

public class WorkLineView1 extends WorkEvent
{
	private final long _id;
	private final int _value;

	public WorkLineView1(long id, int value) {
		_id = id;
		_value = value;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			DataResolverMainLine.setView(_id, _value);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
