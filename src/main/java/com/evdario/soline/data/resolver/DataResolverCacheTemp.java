/*
 * Maps a uri string to a row id in the DataCache.Temp table, inserting the uri on first lookup,
 * and can empty that table.
 */
package com.evdario.soline.data.resolver;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;

import com.evdario.soline.data.DataCache;

public class DataResolverCacheTemp {
	/**
	 * Any lookup failure, such as no row or several rows, leaves -1 and leads to an insert;
	 * synchronized stops two getId callers from both inserting the same uri. sqlEscapeString
	 * quotes the value, so it's becomes 'it''s'.
	 */
	public final static synchronized long getId(String uri) {
		long id = -1;
		
		try {
			String s = DatabaseUtils.sqlEscapeString(uri);
			id = DataResolver.getData(Long.class, DataCache.Temp.URI, "_id", "uri=" + s, null);
		} catch (Exception e) {}
		
		if(id == -1)
			id = insert(uri);
		
		return id;
	}

	public final static void delete() {
		if(DataResolver.resolver().delete(DataCache.Temp.URI, null, null) < 0)
			throw new RuntimeException();
		
		DataResolver.resolver().notifyChange(DataCache.Temp.URI, null);
	}

	private final static long insert(String uri) {
		ContentValues values = new ContentValues();
		values.put("uri", uri);
		
		Uri uri2 = DataResolver.resolver().insert(DataCache.Temp.URI, values);
		DataResolver.resolver().notifyChange(DataCache.Temp.URI, null);
		return ContentUris.parseId(uri2);
	}
}
