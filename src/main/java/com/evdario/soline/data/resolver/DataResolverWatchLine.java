/*
 * Stores and queries rows of the watch-line table through the app's content resolver, finding each
 * row by its "uri" column. Writes and deletes build a WHERE clause with getWhere, and each can
 * notify observers of DataWatch.Line.URI afterwards when the notify flag is set. A "news" column
 * holds a per-row counter: insert and the sequence/time form of setNews set it to 0, and the other
 * setNews form sets it directly. Failed writes throw, while getNews and getId return a default
 * value on any exception.
 */
package com.evdario.soline.data.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.BaseColumns;

import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.DataWatch;

public class DataResolverWatchLine {

	/**
	 * A new row starts with option NONE and news 0, and its id is taken from the last path segment
	 * of the row URI that the resolver returns.
	 */
	public static final long insert(String uri, String server, PacketLine data, long sequence, long time, boolean notify) throws Exception {
		ContentValues value = new ContentValues();

		value.put("uri", uri);
		value.put("flag", data.getFlag());
		value.put("server", server);
		value.put("title", data.getTitle());
		value.put("text_", data.getText());
		value.put("sequence", sequence);
		value.put("time", time);
		value.put("option", DataWatch.Line.OPTION.NONE);
		value.put("news", 0);

		Uri uri2 = DataResolver.resolver().insert(DataWatch.Line.URI, value);

		if (notify)
			DataResolver.resolver().notifyChange(DataWatch.Line.URI, null);

		return ContentUris.parseId(uri2);
	}

	public static final void update(String uri, String server, PacketLine data, boolean notify) throws Exception {
		String where = getWhere(uri);
		ContentValues value = new ContentValues();

		value.put("flag", data.getFlag());
		value.put("server", server);
		value.put("title", data.getTitle());
		value.put("text_", data.getText());

		// Exactly one row must match, so a missing uri or two rows with the same uri throw, and in
		// that case no notification is sent.
		if (DataResolver.resolver().update(DataWatch.Line.URI, value, where, null) != 1)
			throw new RuntimeException();

		if (notify)
			DataResolver.resolver().notifyChange(DataWatch.Line.URI, null);
	}

	public static final void delete(String uri, boolean notify) {
		String where = getWhere(uri);

		// As in update, exactly one row must match the uri or this throws before notifying.
		if (DataResolver.resolver().delete(DataWatch.Line.URI, where, null) != 1)
			throw new RuntimeException();

		if (notify)
			DataResolver.resolver().notifyChange(DataWatch.Line.URI, null);
	}

	public static final int getCount() {
		// Passes count(*) as the projection with no selection, so this counts every row in the
		// table.
		return DataResolver.getData(Integer.class, DataWatch.Line.URI, "count(*)", null, null);
	}

	public static final int getCount(String uri) {
		String where = getWhere(uri);
		return DataResolver.getData(Integer.class, DataWatch.Line.URI, "count(*)", where, null);
	}

	public static final String getUri(long id) {
		return DataResolver.getData(String.class, DataWatch.Line.URI, id, "uri");
	}

	/**
	 * Records the new sequence and time and sets the news counter back to 0 in a single update.
	 */
	public static final void setNews(String uri, long sequence, long time, boolean notify) {
		String where = getWhere(uri);
		ContentValues value = new ContentValues();

		value.put("sequence", sequence);
		value.put("time", time);
		value.put("news", 0);

		// Any number of matches passes this check, including none, so an unknown uri is not an
		// error here.
		if (DataResolver.resolver().update(DataWatch.Line.URI, value, where, null) < 0)
			throw new RuntimeException();

		if (notify)
			DataResolver.resolver().notifyChange(DataWatch.Line.URI, null);
	}

	/**
	 * Writes only the news counter and leaves sequence and time as they are.
	 */
	public static final void setNews(String uri, int news, boolean notify) {
		String where = getWhere(uri);
		ContentValues value = new ContentValues();

		value.put("news", news);

		if (DataResolver.resolver().update(DataWatch.Line.URI, value, where, null) < 0)
			throw new RuntimeException();

		if (notify)
			DataResolver.resolver().notifyChange(DataWatch.Line.URI, null);
	}

	public static final int getNews() {
		int rtn = 0;
		try {
			StringBuilder where = new StringBuilder();
			where.append("news");
			where.append(">0");
			// Counts the rows whose news value is above 0, not the sum of their counters, so rows
			// with news 3 and 1 give 2. Returns 0 if the query throws.
			rtn = DataResolver.getData(Integer.class, DataWatch.Line.URI, "count(*)", where.toString(), null);
		} catch (Exception e) {
		}
		return rtn;
	}

	/**
	 * Returns -1 if the lookup throws.
	 */
	public static final long getId(String uri) {
		long rtn = -1;
		try {
			String where = getWhere(uri);
			rtn = DataResolver.getData(Long.class, DataWatch.Line.URI, BaseColumns._ID, where, null);
		} catch (Exception e) {
		}
		return rtn;
	}

	public static final void notifyChange() {
		try {
			DataResolver.resolver().notifyChange(DataWatch.Line.URI, null);
		} catch (Exception e) {
		}
	}

	private static final String getWhere(String uri) {
		// sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a'b
		// gives the clause uri='a''b'.
		return "uri=" + DatabaseUtils.sqlEscapeString(uri);
	}

}
