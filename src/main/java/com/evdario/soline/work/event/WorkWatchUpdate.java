/*
 * Refreshes the stored data of watched lines by walking the watch table in id order. For each URI
 * whose proxy state is 2, it fetches the line data and updates the watch row. A row failure
 * records the generic error and the walk continues. isBreak can stop it between rows, and the
 * cursor is closed and watch listeners notified in every case.
 */
package com.evdario.soline.work.event;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.DataWatch;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.win.dialog.DialogProgress;

public class WorkWatchUpdate extends WorkServer implements DialogProgress.Event
{
	private static final String ORDER = "_id asc";
	private static final String[] COLUMN = {"uri"};

	@Override
	protected void onExec(Context context)
	{
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(DataWatch.Line.URI, COLUMN, null, null, ORDER);
			int total = cursor.getCount();
			int uri = cursor.getColumnIndex("uri");
			for (int ii = 0; ii < total && isBreak() == false; ii++) {
				try {
					cursor.moveToPosition(ii);
					String _uri = cursor.getString(uri);
					setUri(_uri);
					String server = getServer();
					int state = ProxyManager.getState(server, _uri);
					if (state == 2) {
						PacketLine data = ProxyManager.getLine(server, _uri);
						DataResolverWatchLine.update(_uri, server, data, false);
					}
				}

				catch (Exception e) {
					// setUri ran first, so the recorded error prefers the proxy's text for the
					// failing row's server.
					setError(context, R.string.work_event_err_1);
				}
			}
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}

		finally {
			if (cursor != null) {
				cursor.close();
			}
			DataResolverWatchLine.notifyChange();
		}
	}
}
