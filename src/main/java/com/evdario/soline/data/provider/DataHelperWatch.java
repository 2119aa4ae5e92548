/*
 * Creates the on-disk "watch" SQLite database with one line table. It holds a unique uri, flag,
 * server, title, an optional text_, and integer sequence, time, option and news columns. Indexes
 * cover uri (unique), server and title. The schema is created once for a new file, and errors are
 * logged instead of thrown. onUpgrade is empty, so a newer DataWatch.VERSION keeps the old schema.
 */
package com.evdario.soline.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdario.soline.data.DataWatch;
import com.evdario.soline.utility.UtilityLog;

public class DataHelperWatch extends SQLiteOpenHelper {

	public DataHelperWatch(final Context context) {
		super(context, "watch", null, DataWatch.VERSION);
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		
		try {

			createLine(db);
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	/**
	 * Compared with the line table in the main database, this one has no account, kind, view or
	 * inactive columns. It adds sequence, time and option instead.
	 */
	private static final void createLine(final SQLiteDatabase db) {
		
		{
			final StringBuilder sql = new StringBuilder();
			
			sql.append("create table ");
			sql.append("line");
			sql.append(" (");
			sql.append("_id").append(" integer primary key");
			sql.append(", ");
			sql.append("uri").append(" text unique not null");
			sql.append(", ");
			sql.append("flag").append(" integer not null");
			sql.append(", ");
			sql.append("server").append(" text not null");
			sql.append(", ");
			sql.append("title").append(" text not null");
			sql.append(", ");
			sql.append("text_").append(" text");
			sql.append(", ");
			sql.append("sequence").append(" integer not null");
			sql.append(", ");
			sql.append("time").append(" integer not null");
			sql.append(", ");
			sql.append("option").append(" integer not null");
			sql.append(", ");
			sql.append("news").append(" integer not null");
			sql.append(");");
			
			db.execSQL(sql.toString());
			
			{
				final StringBuilder index = new StringBuilder();
				
				// A duplicate uri makes insert return a negative id, which DataProvider turns into
				// a failed insert.
				index.append("create unique index ");
				index.append("line").append("_").append("uri");
				index.append(" on ").append("line");
				index.append("(").append("uri").append(");");
				
				db.execSQL(index.toString());
			}
			{
				final StringBuilder index = new StringBuilder();
				
				index.append("create index ");
				index.append("line").append("_").append("server");
				index.append(" on ").append("line");
				index.append("(").append("server").append(");");
				
				db.execSQL(index.toString());
			}
			{
				final StringBuilder index = new StringBuilder();
				
				index.append("create index ");
				index.append("line").append("_").append("title");
				index.append(" on ").append("line");
				index.append("(").append("title").append(");");
				
				db.execSQL(index.toString());
			}
		}
	}
}
