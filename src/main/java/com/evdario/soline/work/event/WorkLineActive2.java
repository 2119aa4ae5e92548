/*
 * Sets the active state of stored lines picked by server, account and kind rather than by a row
 * id. Any exception is reported as the generic error message.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.work.WorkEvent;

public class WorkLineActive2 extends WorkEvent
{
	private final String _server;
	private final String _account;
	private final String _kind;
	private final boolean _active;

	public WorkLineActive2(String server, String account, String kind, boolean active) {
		_server = server;
		_account = account;
		_kind = kind;
		_active = active;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			// Negated because the resolver takes an inactive flag, not an active one.
			DataResolverMainLine.setInactive(_server, _account, _kind, !_active);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
