/*
 * Creates an on-disk SQLite database named "cache" with one table, temp, which pairs a row id with
 * a unique uri string. The schema is built once, when the file is first created. onUpgrade is
 * empty, so raising DataCache.VERSION keeps the existing schema.
 */
package com.evdario.soline.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdario.soline.data.DataCache;
import com.evdario.soline.utility.UtilityLog;

public class DataHelperCache extends SQLiteOpenHelper {

	public DataHelperCache(final Context context) {
		super(context, "cache", null, DataCache.VERSION);
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		
		// The failure is logged, not rethrown, so the open still succeeds and the version is
		// recorded. onCreate will not run again for this file, and callers only notice the missing
		// table when they query it.
		try {
		
			createTemp(db);
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	private static final void createTemp(final SQLiteDatabase db) {
		
		{
			final StringBuilder sql = new StringBuilder();
			
			sql.append("create table ");
			sql.append("temp");
			sql.append(" (");
			sql.append("_id").append(" integer primary key");
			sql.append(", ");
			sql.append("uri").append(" text unique not null");
			sql.append(");");
			
			db.execSQL(sql.toString());
			
			// uri is already declared unique, which makes SQLite build its own index. This
			// statement adds a second index on the same column.
			final StringBuilder index = new StringBuilder();
			
			index.append("create unique index ");
			index.append("temp").append("_").append("uri");
			index.append(" on ").append("temp");
			index.append("(").append("uri").append(");");
			
			db.execSQL(index.toString());
		}
	}
}
