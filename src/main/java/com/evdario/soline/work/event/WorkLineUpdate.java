/*
 * Refreshes stored lines from their servers by walking the main line table in id order. For each
 * row whose proxy state is 2, it fetches the line data and updates the row. A failure on one row
 * records the error and the walk continues. isBreak can end the walk early. The cursor is closed
 * and one change notification is sent whether the run succeeds or fails.
 */
package com.evdario.soline.work.event;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.DataMain;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.win.dialog.DialogProgress;

public class WorkLineUpdate extends WorkServer implements DialogProgress.Event
{
	private static final String ORDER = "_id asc";
	private static final String[] COLUMN = {"_id", "uri"};

	@Override
	protected void onExec(Context context)
	{
		Cursor cursor = null;
		try {
			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(DataMain.Line.URI, COLUMN, null, null, ORDER);
			int total = cursor.getCount();
			int id = cursor.getColumnIndex("_id");
			int uri = cursor.getColumnIndex("uri");
			// isBreak is checked before each row, so a cancel stops between rows, not during a
			// fetch.
			for (int ii = 0; ii < total && isBreak() == false; ii++) {
				try {
					cursor.moveToPosition(ii);
					long _id = cursor.getLong(id);
					String _uri = cursor.getString(uri);
					setUri(_uri);
					String server = getServer();
					int state = ProxyManager.getState(server, _uri);
					if (state == 2) {
						PacketLine data = ProxyManager.getLine(server, _uri);
						DataResolverMainLine.update(_id, server, data, false);
					}
				}

				catch (Exception e) {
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
			// A single notification covers all rows updated in the loop.
			DataResolverMainLine.notifyChange();
		}
	}
}
