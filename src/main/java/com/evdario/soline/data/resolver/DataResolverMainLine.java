/*
 * Reads and writes rows of the DataMain.Line table through the shared ContentResolver, turning
 * PacketLine data into column values and rows back into DataMain.Line.Record. Writers that address
 * a row by id throw RuntimeException unless exactly one row changes, while filter-based writers
 * accept zero or more matches. Some writers notify observers of DataMain.Line.URI unconditionally;
 * those taking a notify flag let the caller batch changes and call notifyChange once.
 */
package com.evdario.soline.data.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.DataMain;

public class DataResolverMainLine {
	/**
	 * New rows always start with inactive OFF and news 0; uri and view are set only here, as
	 * update leaves them alone. The new id is parsed from the returned row uri.
	 */
	public final static long insert(String uri, String server, PacketLine data, boolean notify) throws Exception {
		ContentValues values = new ContentValues();
		values.put("uri", uri);
		values.put("flag", data.getFlag());
		values.put("server", server);
		values.put("account", data.getAccount());
		values.put("kind", data.getKind());
		values.put("title", data.getTitle());
		values.put("text_", data.getText());
		values.put("view", data.getView());
		
		values.put("inactive", DataMain.Line.INACTIVE.OFF);
		values.put("news", 0);
		
		Uri uri2 = DataResolver.resolver().insert(DataMain.Line.URI, values);
		if(notify)
			DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
		
		return ContentUris.parseId(uri2);
	}

	/**
	 * Overwrites the packet-derived columns of one row but keeps uri, view, inactive and news; an
	 * id that matches no row throws.
	 */
	public final static void update(long id, String server, PacketLine data, boolean notify) throws Exception {
    	Uri uri = ContentUris.withAppendedId(DataMain.Line.URI, id);

		ContentValues values = new ContentValues();
		values.put("flag", data.getFlag());
		values.put("server", server);
		values.put("account", data.getAccount());
		values.put("kind", data.getKind());
		values.put("title", data.getTitle());
		values.put("text_", data.getText());
		
		if(DataResolver.resolver().update(uri, values, null, null) != 1)
			throw new RuntimeException();
		
		if(notify)
			DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}

	/**
	 * Throws if the id matches no row, so observers are notified only after a real delete.
	 */
	public final static void delete(long id) {
		Uri uri = ContentUris.withAppendedId(DataMain.Line.URI, id);
		
		if(DataResolver.resolver().delete(uri, null, null) != 1)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}
	
	/**
	 * server is always matched, while account and kind narrow the filter only when non-null, each
	 * escaped by sqlEscapeString. Example: server a, account null, kind k gives (server='a') and
	 * (kind='k'). Zero matches is not an error.
	 */
	public final static void delete(String server, String account, String kind) {
		StringBuilder where = new StringBuilder();
		
		where.append('(');
		where.append("server");
		where.append('=');
		where.append(DatabaseUtils.sqlEscapeString(server));
		where.append(')');
		
		if(account != null) {
			where.append(" and ");
			where.append('(');
			where.append("account");
			where.append('=');
			where.append(DatabaseUtils.sqlEscapeString(account));
			where.append(')');
		}
		
		if(kind != null) {
			where.append(" and ");
			where.append('(');
			where.append("kind");
			where.append('=');
			where.append(DatabaseUtils.sqlEscapeString(kind));
			where.append(')');
		}
		
		if(DataResolver.resolver().delete(DataMain.Line.URI, where.toString(), null) < 0)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}

	/**
	 * count(*) returns one row even for an empty table, so the single-row check in getData passes
	 * and the result is 0.
	 */
	public final static int getCount() {
		return DataResolver.getData(Integer.class, DataMain.Line.URI, "count(*)", null, null);
	}

	/**
	 * Returns null instead of throwing when the row is missing or duplicated or a column cannot be
	 * read, because every exception inside the try is swallowed; the cursor is still closed.
	 */
	public final static DataMain.Line.Record get(long id) {
		DataMain.Line.Record rtn = null;
		Cursor cursor = null;
	
	    try {
	    	Uri uri = ContentUris.withAppendedId(DataMain.Line.URI, id);
	    	
	    	cursor = DataResolver.resolver().query(uri, null, null, null, null);
		    if(cursor.getCount() != 1)
		    	throw new RuntimeException();
		    
		    cursor.moveToFirst();
		    
		    // Indexes are looked up by name because the null projection returns all columns in
		    // whatever order the provider gives.
		    int ID = cursor.getColumnIndex("_id");
		    int URI = cursor.getColumnIndex("uri");
		    int FLAG = cursor.getColumnIndex("flag");
		    int SERVER = cursor.getColumnIndex("server");
		    int ACCOUNT = cursor.getColumnIndex("account");
		    int KIND = cursor.getColumnIndex("kind");
		    int TITLE = cursor.getColumnIndex("title");
		    int TEXT = cursor.getColumnIndex("text_");
		    int VIEW = cursor.getColumnIndex("view");
		    int INACTIVE = cursor.getColumnIndex("inactive");
		    int NEWS = cursor.getColumnIndex("news");
	    	
	    	DataMain.Line.Record data = new DataMain.Line.Record();
	    	
	    	data.id = cursor.getLong(ID);
	    	data.uri = cursor.getString(URI);
	    	data.flag = cursor.getInt(FLAG);
	    	data.server = cursor.getString(SERVER);
	    	data.account = cursor.getString(ACCOUNT);
	    	data.kind = cursor.getString(KIND);
	    	data.title = cursor.getString(TITLE);
	    	data.text = cursor.getString(TEXT);
	    	data.view = cursor.getInt(VIEW);
	    	// Any nonzero stored value reads as inactive.
	    	data.inactive = (cursor.getInt(INACTIVE) != 0);
	    	data.news = cursor.getInt(NEWS);
	    	
	    	rtn = data;
	    } catch (Exception e) {}
	    finally {
	    	if(cursor != null)
	    		cursor.close();
	    }
	    
		return rtn;
	}

	/**
	 * Throws RuntimeException when the id matches no row, unlike get, which returns null.
	 */
	public final static String getUri(long id) {
		return DataResolver.getData(String.class, DataMain.Line.URI, id, "uri");
	}

	public final static String getAccount(long id) {
		return DataResolver.getData(String.class, DataMain.Line.URI, id, "account");
	}

	public final static void setView(long id, int value) {
    	Uri uri = ContentUris.withAppendedId(DataMain.Line.URI, id);

		ContentValues values = new ContentValues();
		values.put("view", value);
		
		if(DataResolver.resolver().update(uri, values, null, null) != 1)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}

	public final static int getView(long id) {
		return DataResolver.getData(Integer.class, DataMain.Line.URI, id, "view");
	}

	/**
	 * Stores INACTIVE.ON or OFF for one row and throws unless exactly one row is updated.
	 */
	public final static void setInactive(long id, boolean inactive) {
    	Uri uri = ContentUris.withAppendedId(DataMain.Line.URI, id);

		ContentValues values = new ContentValues();
		values.put("inactive", inactive ? DataMain.Line.INACTIVE.ON : DataMain.Line.INACTIVE.OFF);
		
		if(DataResolver.resolver().update(uri, values, null, null) != 1)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}
	
	/**
	 * Uses the same filter as delete(server, account, kind), applied as an update; any number of
	 * matching rows is accepted.
	 */
	public final static void setInactive(String server, String account, String kind, boolean inactive) {
		StringBuilder where = new StringBuilder();
		
		where.append('(');
		where.append("server");
		where.append('=');
		where.append(DatabaseUtils.sqlEscapeString(server));
		where.append(')');
		
		if(account != null) {
			where.append(" and ");
			where.append('(');
			where.append("account");
			where.append('=');
			where.append(DatabaseUtils.sqlEscapeString(account));
			where.append(')');
		}
		
		if(kind != null) {
			where.append(" and ");
			where.append('(');
			where.append("kind");
			where.append('=');
			where.append(DatabaseUtils.sqlEscapeString(kind));
			where.append(')');
		}

		ContentValues values = new ContentValues();
		values.put("inactive", inactive ? DataMain.Line.INACTIVE.ON : DataMain.Line.INACTIVE.OFF);
		
		if(DataResolver.resolver().update(DataMain.Line.URI, values, where.toString(), null) < 0)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}

	public final static boolean getInactive(long id) {
		int value = DataResolver.getData(Integer.class, DataMain.Line.URI, id, "inactive");
		return value != 0;
	}

	/**
	 * Every row whose uri equals the argument gets the value, so rows sharing a uri are all
	 * updated.
	 */
	public final static void setNews(String uri, int value, boolean notify) {
		String s = DatabaseUtils.sqlEscapeString(uri);

		ContentValues values = new ContentValues();
		values.put("news", value);
		
		if(DataResolver.resolver().update(DataMain.Line.URI, values, "uri=" + s, null) < 0)
			throw new RuntimeException();
		
		if(notify)
			DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
	}

	/**
	 * Returns -1 when the uri matches no row or several rows; unlike the Temp getId methods it
	 * never inserts.
	 */
	public final static long getId(String uri){
		long rtn = -1;
		
		try {
			String s = DatabaseUtils.sqlEscapeString(uri);
			rtn = DataResolver.getData(Long.class, DataMain.Line.URI, "_id", "uri=" + s, null);
		} catch(Exception e) {}
		
		return rtn;
	}

	/**
	 * Exceptions from notifying, including one raised when init was never called, are ignored.
	 */
	public final static void notifyChange() {
		try {
			DataResolver.resolver().notifyChange(DataMain.Line.URI, null);
		} catch (Exception e) {}
	}
}
