/*
 * Adds one or more line URIs to the main line table and skips any URI already stored. For each new
 * URI it connects to the server named by the URI's scheme, fetches the line data through the proxy
 * and inserts a row. getId reports the row id of the last insert, or -1 when nothing was inserted.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.proxy.ProxyManager;

import java.util.ArrayList;

public class WorkLineAdd extends WorkServer
{
	private final ArrayList<String> _uris;
	private long _id;
	/**
	 * _index is never reset, so a run that throws partway resumes at the failing URI on the next
	 * exec.
	 */
	private int _index;

	public WorkLineAdd(String uri) {
		_uris = new ArrayList<>();
		_uris.add(uri);
		_id = -1;
	}

	public WorkLineAdd(ArrayList<String> uris) {
		_uris = uris;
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
			while (_index < _uris.size()) {
				String uri = _uris.get(_index);
				setUri(uri);
				long id = DataResolverMainLine.getId(uri);
				if (id == -1) {
					if (!connect()) {
						throw new RuntimeException();
					}
					String server = getServer();
					PacketLine data = ProxyManager.getLine(server, uri);
					_id = DataResolverMainLine.insert(uri, server, data, false);
				}

				_index++;
			}

			// Still -1 here means every URI was already stored, so a distinct message is set.
			if (_id == -1) {
				setError(context, R.string.work_line_add_msg_1);
			}
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}

		finally {
			// Notifies even after an exception, since earlier URIs may already have been inserted.
			DataResolverMainLine.notifyChange();
		}
	}
}
