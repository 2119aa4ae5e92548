/*
 * Keeps header rows in DataTemp.Header, keyed by a line id and holding a PacketLine's flag, title
 * and text. Every writer notifies observers of DataTemp.Header.URI right after the change. Readers
 * expect exactly one header per line: get and getFlag fall back to null and 0 when that fails,
 * while getCount reports how many headers exist.
 */
package com.evdario.soline.data.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.DataTemp;

public class DataResolverTempHeader {
	/**
	 * Inserts without checking for an existing header of the same line; getCount shows how many
	 * are already present.
	 */
	public final static long insert(long line, PacketLine data) throws Exception {
		ContentValues values = new ContentValues();
		values.put("line", line);
		values.put("flag", data.getFlag());
		values.put("title", data.getTitle());
		values.put("text_", data.getText());
		
		Uri uri2 = DataResolver.resolver().insert(DataTemp.Header.URI, values);
		DataResolver.resolver().notifyChange(DataTemp.Header.URI, null);
		
		return ContentUris.parseId(uri2);
	}

	public final static void update(long line, PacketLine data) throws Exception {
		ContentValues values = new ContentValues();
		values.put("flag", data.getFlag());
		values.put("title", data.getTitle());
		values.put("text_", data.getText());
		
		// Throws unless exactly one header carries this line, so a missing or duplicated header
		// fails here.
		if(DataResolver.resolver().update(DataTemp.Header.URI, values, "line=" + line, null) != 1)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataTemp.Header.URI, null);
	}

	public final static void delete() {
		if(DataResolver.resolver().delete(DataTemp.Header.URI, null, null) < 0)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataTemp.Header.URI, null);
	}

	public final static int getCount(long line) {
		return DataResolver.getData(Integer.class, DataTemp.Header.URI, "count(*)", "line=" + line, null);
	}

	/**
	 * Returns null when the line has zero or several headers or a column cannot be read, since
	 * every exception is caught; the cursor is closed either way.
	 */
	public final static DataTemp.Header.Record get(long line) {
		DataTemp.Header.Record rtn = null;
		Cursor cursor = null;
	
	    try {
	        StringBuilder where = new StringBuilder();
	        where.append("line");
	        where.append('=');
	        where.append(line);
	    	
	    	cursor = DataResolver.resolver().query(DataTemp.Header.URI, null, where.toString(), null, null);
		    if(cursor.getCount() != 1)
		    	throw new RuntimeException();
		    
		    cursor.moveToFirst();
		    
		    int ID = cursor.getColumnIndex("_id");
		    int LINE = cursor.getColumnIndex("line");
		    int FLAG = cursor.getColumnIndex("flag");
		    int TITLE = cursor.getColumnIndex("title");
		    int TEXT = cursor.getColumnIndex("text_");
		    
		    DataTemp.Header.Record data = new DataTemp.Header.Record();
		    
		    data.id = cursor.getLong(ID);
		    data.line = cursor.getLong(LINE);
		    data.flag = cursor.getInt(FLAG);
		    data.title = cursor.getString(TITLE);
		    data.text = cursor.getString(TEXT);
		    
		    rtn = data;
	    } catch (Exception e) {}
		finally {
			if(cursor != null)
				cursor.close();
		}
	    
		return rtn;
	}

	/**
	 * Returns 0 both for a stored flag of 0 and when no single header exists, so callers cannot
	 * tell the two apart.
	 */
	public final static int getFlag(long line) {
		int rtn = 0;
		
		try {
			rtn = DataResolver.getData(Integer.class, DataTemp.Header.URI, "flag", "line=" + line, null);
		} catch (Exception e) {}
		
		return rtn;
	}
}
