/*
 * Creates the on-disk "main" SQLite database with a single line table. Each row is keyed by a
 * unique uri and holds flag, server, account, kind, title, an optional text_ and three more
 * integer columns. The table is indexed on uri (unique) and on server, account, kind and title.
 * onCreate builds all of this once for a new file, and onUpgrade does nothing, so raising
 * DataMain.VERSION leaves the schema unchanged. DataProvider reaches this helper through the path
 * segment main.
 */
package com.evdario.soline.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evdario.soline.data.DataMain;
import com.evdario.soline.utility.UtilityLog;

public class DataHelperMain extends SQLiteOpenHelper {

	public DataHelperMain(final Context context) {
		super(context, "main", null, DataMain.VERSION);
	}
	
	@Override
	public void onCreate(final SQLiteDatabase db) {
		
		// Exceptions are logged rather than thrown, so a failed creation still lets the open
		// succeed and records the version. onCreate will not retry on that file.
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
	 * Runs CREATE TABLE first and then five CREATE INDEX statements. The table must exist before
	 * any index can refer to it.
	 */
	private static final void createLine(final SQLiteDatabase db) {
		
		{
			final StringBuilder sql = new StringBuilder();
			
			sql.append("create table ");
			sql.append("line");
			sql.append(" (");
			// _id is an INTEGER PRIMARY KEY, so it aliases SQLite's rowid. The id returned by
			// insert is this value, and DataProvider's id-path selections match on it.
			sql.append("_id").append(" integer primary key");
			sql.append(", ");
			sql.append("uri").append(" text unique not null");
			sql.append(", ");
			sql.append("flag").append(" integer not null");
			sql.append(", ");
			sql.append("server").append(" text not null");
			sql.append(", ");
			sql.append("account").append(" text not null");
			sql.append(", ");
			sql.append("kind").append(" text not null");
			sql.append(", ");
			sql.append("title").append(" text not null");
			sql.append(", ");
			// text_ is the only nullable column apart from _id. An insert that leaves out any
			// other column fails.
			sql.append("text_").append(" text");
			sql.append(", ");
			sql.append("view").append(" integer not null");
			sql.append(", ");
			sql.append("inactive").append(" integer not null");
			sql.append(", ");
			sql.append("news").append(" integer not null");
			sql.append(");");
			
			db.execSQL(sql.toString());
			
			{
				final StringBuilder index = new StringBuilder();
				
				// A repeated uri makes the insert fail, and DataProvider sees that failure as a
				// negative id.
				index.append("create unique index ");
				index.append("line").append("_").append("uri");
				index.append(" on ").append("line");
				index.append("(").append("uri").append(");");
				
				db.execSQL(index.toString());
			}
			{
				final StringBuilder index = new StringBuilder();
				
				// This index and the three after it are non-unique, so many rows may share a
				// server, account, kind or title.
				index.append("create index ");
				index.append("line").append("_").append("server");
				index.append(" on ").append("line");
				index.append("(").append("server").append(");");
				
				db.execSQL(index.toString());
			}
			{
				final StringBuilder index = new StringBuilder();
				
				index.append("create index ");
				index.append("line").append("_").append("account");
				index.append(" on ").append("line");
				index.append("(").append("account").append(");");
				
				db.execSQL(index.toString());
			}
			{
				final StringBuilder index = new StringBuilder();
				
				index.append("create index ");
				index.append("line").append("_").append("kind");
				index.append(" on ").append("line");
				index.append("(").append("kind").append(");");
				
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
