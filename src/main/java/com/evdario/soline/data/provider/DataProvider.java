/*
 * Serves four SQLite databases through one content provider, choosing the database and table from
 * the uri path. Each operation parses the uri with getParam, looks up the matching helper in
 * _helper, and runs the SQL there. A third path segment narrows the call to a single _id. insert,
 * bulkInsert and update run inside a transaction. Failures are logged rather than thrown, and the
 * method then returns null or -1. Every public method is synchronized on the provider, so calls
 * run one at a time.
 */
package com.evdario.soline.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.evdario.soline.data.Data;
import com.evdario.soline.utility.UtilityLog;

import java.util.HashMap;
import java.util.List;

public class DataProvider extends ContentProvider {

	/**
	 * Maps the first path segment (main, cache, watch or temp) to its helper. It is filled in
	 * onCreate and only read afterwards. An unknown name gives null, so the following get…Database
	 * call throws, and the method returns its logged-error result.
	 */
	private final HashMap< String, SQLiteOpenHelper > _helper;
	
	public DataProvider() {
		
		_helper = new HashMap<String, SQLiteOpenHelper>();
	}
	
	@Override
	public synchronized boolean onCreate() {
		
		final Context context = getContext();
		
		// Only the helper objects are built here. SQLiteOpenHelper does not open a database until
		// its first getReadableDatabase or getWritableDatabase call.
		_helper.put("main", new DataHelperMain(context));
		_helper.put("cache", new DataHelperCache(context));
		_helper.put("watch", new DataHelperWatch(context));
		_helper.put("temp", new DataHelperTemp(context));
		
		return true;
	}

	@Override
	public synchronized String getType(final Uri uri) {
		
		// No MIME type is reported for any uri.
		return null;
	}

	@Override
	public synchronized Uri insert(final Uri uri, final ContentValues values) {
		
		// Stays null unless the insert commits. On success it becomes the request uri with the new
		// rowid appended, e.g. …/main/line with id 5 gives …/main/line/5.
		Uri rtn = null;
		
		try {
			
			final Param param = getParam(uri);
			
			final SQLiteOpenHelper helper = _helper.get(param.database);
			final SQLiteDatabase db = helper.getWritableDatabase();
			
			db.beginTransaction();
			
			try {
				
				final long id = db.insert(param.table, null, values);
				
				if (id < 0) {//UNIQUE制約違反などの失敗時は負の値が返る
					
					// Throwing skips setTransactionSuccessful, so endTransaction in the finally
					// block rolls the insert back.
					throw new RuntimeException();
				}
				
				db.setTransactionSuccessful();
				
				rtn = ContentUris.withAppendedId(uri, id);
				
			} finally {
				
				db.endTransaction();
			}
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
		
		return rtn;
	}
	
	@Override
	public synchronized int bulkInsert(final Uri uri, final ContentValues[] values) {
		
		// -1 signals failure, including a null array. A committed batch returns the number of rows
		// inserted, and an empty array commits and returns 0.
		int rtn = -1;
		
		try {
			
			final Param param = getParam(uri);
			
			final SQLiteOpenHelper helper = _helper.get(param.database);
			final SQLiteDatabase db = helper.getWritableDatabase();
			
			db.beginTransaction();
			
			try {
				
				int count = 0;
				
				// All rows share one transaction, so a single failed insert also rolls back the
				// rows inserted before it.
				for (final ContentValues data: values) {
					
					final long id = db.insert(param.table, null, data);
					
					if (id < 0) {//UNIQUE制約違反などの失敗時は負の値が返る
						
						throw new RuntimeException();
					}
					
					++ count;
				}
				
				db.setTransactionSuccessful();
				
				rtn = count;
				
			} finally {
				
				db.endTransaction();
			}
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
		
		return rtn;
	}

	@Override
	public synchronized int update(final Uri uri, final ContentValues values, String selection, String[] selectionArgs) {
		
		int rtn = -1;
		
		try {
			
			final Param param = getParam(uri);
			
			// An id segment overrides the caller's selection. For example, …/main/line/7 forces
			// "_id=7" and drops selectionArgs, so at most that one row is affected. delete and
			// query apply the same override.
			if (param.id != Data.NOID) {
				
				selection = "_id" + "=" + param.id;
				selectionArgs = null;
			}

			final SQLiteOpenHelper helper = _helper.get(param.database);
			final SQLiteDatabase db = helper.getWritableDatabase();
			
			db.beginTransaction();
			
			try {
				
				final int count = db.update(param.table, values, selection, selectionArgs);
				
				if (count < 0) {
					
					throw new RuntimeException();
				}
				
				db.setTransactionSuccessful();
				
				rtn = count;
				
			} finally {
				
				db.endTransaction();
			}
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
		
		return rtn;
	}

	@Override
	public synchronized int delete(final Uri uri, String selection, String[] selectionArgs) {
		
		int rtn = -1;
		
		try {
			
			final Param param = getParam(uri);
			
			if (param.id != Data.NOID) {
				
				selection = "_id" + "=" + param.id;
				selectionArgs = null;
			}

			final SQLiteOpenHelper helper = _helper.get(param.database);
			final SQLiteDatabase db = helper.getWritableDatabase();
			
			// Unlike the other writes, this runs without an explicit transaction. With a null
			// selection it deletes every row in the table.
			final int count = db.delete(param.table, selection, selectionArgs);
			
			if (count < 0) {
				
				throw new RuntimeException();
			}
			
			rtn = count;
			
		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
		
		return rtn;
	}

	@Override
	public synchronized Cursor query(final Uri uri, final String[] projection, String selection, String[] selectionArgs, final String sortOrder) {
		
		Cursor rtn = null;
		
		try {
			
			final Param param = getParam(uri);
			
			if (param.id != Data.NOID) {
				
				selection = "_id" + "=" + param.id;
				selectionArgs = null;
			}

			final SQLiteOpenHelper helper = _helper.get(param.database);
			final SQLiteDatabase db = helper.getReadableDatabase();
			// The distinct flag comes from the uri's query string. groupBy, having and limit are
			// always passed as null, so callers cannot set them.
			final Cursor cursor = db.query(param.distinct, param.table, projection, selection, selectionArgs, null, null, sortOrder, null);
			
			if (cursor == null) {
				
				throw new RuntimeException();
			}
			
			// Ties the cursor to the request uri, so a notifyChange on that uri reaches the
			// cursor's observers, such as a CursorLoader. None of the write methods in this class
			// call notifyChange.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);//register
			
			rtn = cursor;

		} catch (final Exception e) {
			
			UtilityLog.error(e);
		}
		
		return rtn;
	}
	
	/*
	 * Uriのパスからデータベース、テーブル、IDを取り出す
	 */
    private static final Param getParam(final Uri uri) {
    	
    	// Example: /main/line/12?distinct=1 gives database main, table line, id 12 and distinct
    	// true. /main gives table null and id NOID. Path segments after the third are ignored.
    	final Param param = new Param();
    	
    	param.database = null;
    	param.table = null;
    	param.id = Data.NOID;
    	param.distinct = false;
    	
    	final List<String> segments = uri.getPathSegments();
    	
    	final int count = segments.size();
    	
    	if (count >= 1) {/*データベースの選択*/
    		
    		param.database = segments.get(0);
    	}
    	
    	if (count >= 2) {/*テーブルの選択*/
    		
    		param.table = segments.get(1);
    	}
    	
    	if (count >= 3) {/*行IDの選択*/
    		
    		// A non-numeric third segment throws NumberFormatException, which the calling method
    		// catches and logs as a failure.
    		param.id = Long.parseLong(segments.get(2));
    	}
    	
    	final String distinct = uri.getQueryParameter("distinct");
    	
    	// Any value turns distinct on; it stays false only when the parameter is absent.
    	if (distinct != null) {
    		
    		param.distinct = true;
    	}
    	
    	return param;
    }

    /**
     * Holds the parsed uri for a single call. getParam fills it and the operation methods read it.
     */
    private static final class Param {
    	
    	public String database;
    	public String table;
    	public long id;
    	public boolean distinct;
    }
}
