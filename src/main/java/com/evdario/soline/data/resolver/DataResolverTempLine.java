/*
 * Assigns each uri a lasting row id in DataTemp.Line, creating the row on first request, and can
 * clear the whole table.
 */
package com.evdario.soline.data.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.evdario.soline.data.DataTemp;

public class DataResolverTempLine {
	/**
	 * A lookup failure, whether no row or several, leaves -1 and leads to an insert that also
	 * notifies observers; the class lock stops concurrent getId calls from both inserting one uri.
	 */
	public final static synchronized long getId(String uri) {
		long id = -1;
		
		try {
			String s = DatabaseUtils.sqlEscapeString(uri);
			id = DataResolver.getData(Long.class, DataTemp.Line.URI, "_id", "uri=" + s, null);
		} catch (Exception e) {}
		
		if(id == -1)
			id = insert(uri);
		
		return id;
	}

	public final static void delete() {
		if(DataResolver.resolver().delete(DataTemp.Line.URI, null, null) < 0)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataTemp.Line.URI, null);
	}

	private final static long insert(String uri) {
		ContentValues values = new ContentValues();
		values.put("uri", uri);
		
		Uri uri2 = DataResolver.resolver().insert(DataTemp.Line.URI, values);
		DataResolver.resolver().notifyChange(DataTemp.Line.URI, null);
		return ContentUris.parseId(uri2);
	}
}
