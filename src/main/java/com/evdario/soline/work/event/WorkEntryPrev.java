/*
 * Loads earlier entries for one line. After a successful connect it clears entry state, then loads
 * fresh entries when none are held, or earlier ones otherwise.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;

public class WorkEntryPrev extends WorkEntryGet
{
	public WorkEntryPrev(String uri, long line) {
		super(uri, line);
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			if (!connect()) {
				throw new RuntimeException();
			}

			clearEntryState();

			int count = getEntryCount();
			if (count <= 0) {
				getEntry(context);
			}
			else {
				getEntryPrev(context);
			}
			// The count was read before any loading, so news is cleared only when no entries were
			// held.
			if (count <= 0) {
				clearNews(context);
			}
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
