/*
 * Adds a line to the watch table. After a connect, it fetches the line data and takes the latest
 * entry sequence and time held in the temp tables for that URI. It then resets the main line's
 * news to zero and inserts the watch row with that sequence and time. getId returns the new row
 * id, or -1 on failure.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverTempEntry;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.proxy.ProxyManager;

public class WorkWatchAdd extends WorkServer
{
	private long _id;

	public WorkWatchAdd(String uri) {
		super(uri);
		_id = -1;
	}

	public long getId() {
		return _id;
	}

	@Override
	protected void onExec(Context context)
	{
		try {
			_id = -1;

			// A failed connect, including a state-1 result, is thrown so it reaches the generic
			// error path.
			if (!connect()) {
				throw new RuntimeException();
			}
			String uri = getUri();
			String server = getServer();
			PacketLine data = ProxyManager.getLine(server, uri);
			long line = DataResolverTempLine.getId(uri);
			long sequence = DataResolverTempEntry.getLatestSequence(line);
			long time = DataResolverTempEntry.getLatestTime(line);
			DataResolverMainLine.setNews(uri, 0, true);
			_id = DataResolverWatchLine.insert(uri, server, data, sequence, time, true);
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
