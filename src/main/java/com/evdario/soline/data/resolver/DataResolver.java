/*
 * Holds the application context in a static field and hands its ContentResolver to the other
 * resolver classes, plus a helper that reads one column of exactly one row. init must run before
 * any other call, because resolver() dereferences the stored context. getData builds on resolver()
 * and converts the single cell to the requested class.
 */
package com.evdario.soline.data.resolver;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

public class DataResolver {
	private static Context		_context = null;

	public final static void init(Application context){
		_context = context;
	}

	public final static void register(Uri uri, boolean notifyForDescendents, ContentObserver observer) {
		resolver().registerContentObserver(uri, notifyForDescendents, observer);
	}

	public final static void unregister(ContentObserver observer) {
		resolver().unregisterContentObserver(observer);
	}

	protected final static ContentResolver resolver() {
		return _context.getContentResolver();
	}

	/**
	 * Queries one column and insists on exactly one row: zero or several rows throw
	 * RuntimeException, which callers such as getId catch to mean not found. The cursor is closed
	 * in finally on both paths.
	 */
	public final static <T> T getData(Class<T> clazz, Uri uri, String column, String where, String order) {
		Cursor cursor = null;
		T rtn;
		
		try {
			cursor = resolver().query(uri, new String[] { column }, where, null, order);
			if(cursor.getCount() != 1)
				throw new RuntimeException();
			
			cursor.moveToFirst();
			rtn = getData(clazz, cursor);
		} finally {
			if(cursor != null)
				cursor.close();
		}

		return rtn;
	}

	public final static <T> T getData(Class<T> clazz, Uri table, long id, String column) {
		Uri uri = ContentUris.withAppendedId(table, id);
		return getData(clazz, uri, column, null, null);
	}

	/**
	 * Reads column 0 as Integer, Long or String; any other class yields null.
	 */
	private final static <T> T getData(Class<T> clazz, Cursor cursor) {
		T rtn = null;
		
		if(clazz == Integer.class) {
			rtn = clazz.cast(cursor.getInt(0));
		} else if(clazz == Long.class) {
			rtn = clazz.cast(cursor.getLong(0));
		} else if(clazz == String.class) {
			rtn = clazz.cast(cursor.getString(0));
		}
		
		return rtn;
	}
}
