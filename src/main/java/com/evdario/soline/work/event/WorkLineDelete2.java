/*
 * Deletes stored lines selected by server, account and kind rather than by a row id. A resolver
 * exception is caught and reported as the generic error message.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.work.WorkEvent;

public class WorkLineDelete2 extends WorkEvent
{
	private final String _server;
	private final String _account;
	private final String _kind;

	public WorkLineDelete2(String server, String account, String kind) {
		_server = server;
		_account = account;
		_kind = kind;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			DataResolverMainLine.delete(_server, _account, _kind);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
