/*
 * Fetches newer entries for a line. After connecting and resetting entry state, it does a full
 * fetch when nothing is stored, otherwise it requests entries following the newest stored
 * sequence. It then updates the news markers. Failures record the generic error unless an earlier
 * message was set.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;

public class WorkEntryNext extends WorkEntryGet
{
	public WorkEntryNext(String uri, long line)
	{
		super(uri, line);
	}


	@Override
	protected void onExec(Context context)
	{
		try
		{
			do
			{
				if (connect() == false) throw new RuntimeException();
				clearEntryState();
				int count = getEntryCount();
				if (count <= 0)
				{
					getEntry(context);
				}
				else
				{
					getEntryNext(context);
				}
				clearNews(context);
			}
			while (false);
		}
		catch (Exception e)
		{
			setError(context, R.string.work_event_err_1);
		}
	}
}
