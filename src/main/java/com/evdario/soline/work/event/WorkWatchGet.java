/*
 * Polls watched lines for news by reading the watch table in id order. For each line with proxy
 * state 2 and stored news other than Integer.MAX_VALUE, it requests a watch packet built from the
 * saved sequence and time. A positive news count is written to both the main and watch line rows.
 * Exceptions are swallowed, so polling never records an error, and both tables are notified at the
 * end.
 */
package com.evdario.soline.work.event;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.evdario.soline.common.packet.PacketWatch;
import com.evdario.soline.data.DataWatch;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.proxy.ProxyManager;

public class WorkWatchGet extends WorkServer
{
	private static final String ORDER = "_id asc";
	private static final String[] COLUMN = {"uri", "sequence", "time", "news"};

	private int _count;

	public int getCount() {
		return _count;
	}

	@Override
	protected void onExec(Context context)
	{
		Cursor cursor = null;
		try {
			_count = 0;

			ContentResolver cr = context.getContentResolver();
			cursor = cr.query(DataWatch.Line.URI, COLUMN, null, null, ORDER);
			int total = cursor.getCount();
			int uri = cursor.getColumnIndex("uri");
			int sequence = cursor.getColumnIndex("sequence");
			int time = cursor.getColumnIndex("time");
			int news = cursor.getColumnIndex("news");
			// There is no isBreak check here, so the whole table is walked.
			for (int ii = 0; ii < total; ii++) {
				try {
					cursor.moveToPosition(ii);
					String _uri = cursor.getString(uri);
					long _sequence = cursor.getLong(sequence);
					long _time = cursor.getLong(time);
					int _news = cursor.getInt(news);
					setUri(_uri);
					String server = getServer();
					int state = ProxyManager.getState(server, _uri);
					if (state == 2) {
						if (_news != Integer.MAX_VALUE) {
							PacketWatch data = ProxyManager.getWatch(server, _uri, _sequence, _time);
							int count = data.getNews();
							if (count > 0) {
								DataResolverMainLine.setNews(_uri, count, false);
								DataResolverWatchLine.setNews(_uri, count, false);
								// Counts lines, not entries: two lines with 3 and 5 news give 2.
								_count++;
							}
						}
					}
				}

				catch (Exception e) {
					// A failing row is skipped without an error, and the loop moves on.
					;
				}
			}
		}

		catch (Exception e) {
			;
		}

		finally {
			if (cursor != null) {
				cursor.close();
			}
			DataResolverMainLine.notifyChange();
			DataResolverWatchLine.notifyChange();
		}
	}
}
