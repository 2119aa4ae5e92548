package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;

/**
 * Variant of WorkEntryGet that loads earlier entries once some entries are already stored.
 */
public class WorkEntryPrev extends WorkEntryGet
{
	public WorkEntryPrev(String uri, long line) {
		super(uri, line);
	}

	@Override
	protected void onExec(Context unused)
	{
		try {
			if (!connect()) {
				throw new RuntimeException();
			}

			clearEntryState();

			// The count is read once, before any fetch, so both checks below see the count from
			// before loading.
			int count = getEntryCount();
			if (count <= 0) {
				getEntry(unused);
			}
			else {
				getEntryPrev(unused);
			}
			// News is cleared only when the first load started from zero entries.
			if (count <= 0) {
				clearNews(unused);
			}
		}

		catch (Exception e) {
			setError(unused, R.string.work_event_err_1);
		}
	}
}
