/*
 * Builds an in-memory SQLite database with three tables: line, entry and header. line holds an id
 * and a unique uri. entry and header each carry an integer line column, but there is no
 * foreign-key constraint, so callers must keep those values matching line ids. Because the helper
 * has no file name, the data lasts only while the connection is open, and onCreate runs for each
 * newly opened database. onUpgrade is empty.
 */
package com.evdario.soline.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdario.soline.data.DataTemp;
import com.evdario.soline.utility.UtilityLog;

public class DataHelperTemp extends SQLiteOpenHelper {

	public DataHelperTemp(final Context context) {
		// A null name makes SQLiteOpenHelper open an in-memory database, so nothing stored here
		// survives closing the helper or ending the process.
		super(context, null, null, DataTemp.VERSION);
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		
		// The tables are created in this order. If one statement throws, the error is logged and
		// the remaining tables are skipped, leaving a partial schema.
		try {

			createLine(db);
			createEntry(db);
			createHeader(db);
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	private static final void createLine(final SQLiteDatabase db) {
		
		{
			final StringBuilder sql = new StringBuilder();
			
			sql.append("create table ");
			sql.append("line");
			sql.append(" (");
			sql.append("_id").append(" integer primary key");
			sql.append(", ");
			sql.append("uri").append(" text unique not null");
			sql.append(");");
			
			db.execSQL(sql.toString());
			
			{
				final StringBuilder index = new StringBuilder();
				
				index.append("create unique index ");
				index.append("line").append("_").append("uri");
				index.append(" on ").append("line");
				index.append("(").append("uri").append(");");
				
				db.execSQL(index.toString());
			}
		}
	}
	
	/**
	 * entry rows point at a line id and hold state, sequence, uri, flag and time. They also have
	 * nine optional text columns, named text followed by two digits each from 1 to 3.
	 */
	private static final void createEntry(final SQLiteDatabase db) {
		
		{
			final StringBuilder sql = new StringBuilder();
			
			sql.append("create table ");
			sql.append("entry");
			sql.append(" (");
			sql.append("_id").append(" integer primary key");
			sql.append(", ");
			sql.append("line").append(" integer not null");
			sql.append(", ");
			sql.append("state").append(" integer not null");
			sql.append(", ");
			sql.append("sequence").append(" integer not null");
			sql.append(", ");
			// Unlike line.uri, entry.uri is neither unique nor indexed, so several entries may
			// share a uri.
			sql.append("uri").append(" text not null");
			sql.append(", ");
			sql.append("flag").append(" integer not null");
			sql.append(", ");
			sql.append("time").append(" integer not null");
			sql.append(", ");
			sql.append("text11").append(" text");
			sql.append(", ");
			sql.append("text12").append(" text");
			sql.append(", ");
			sql.append("text13").append(" text");
			sql.append(", ");
			sql.append("text21").append(" text");
			sql.append(", ");
			sql.append("text22").append(" text");
			sql.append(", ");
			sql.append("text23").append(" text");
			sql.append(", ");
			sql.append("text31").append(" text");
			sql.append(", ");
			sql.append("text32").append(" text");
			sql.append(", ");
			sql.append("text33").append(" text");
			sql.append(");");
			
			db.execSQL(sql.toString());
		}
	}
	
	/**
	 * header rows also point at a line id, with a required flag and an optional title and text_.
	 * No index is created on line, so looking up headers by line scans the whole table.
	 */
	private static final void createHeader(final SQLiteDatabase db) {
		
		{
			final StringBuilder sql = new StringBuilder();
			
			sql.append("create table ");
			sql.append("header");
			sql.append(" (");
			sql.append("_id").append(" integer primary key");
			sql.append(", ");
			sql.append("line").append(" integer not null");
			sql.append(", ");
			sql.append("flag").append(" integer not null");
			sql.append(", ");
			sql.append("title").append(" text");
			sql.append(", ");
			sql.append("text_").append(" text");
			sql.append(");");
			
			db.execSQL(sql.toString());
		}
	}
}
