/*
 * A CursorLoader that calls NotifyLoader.start when a forced load begins and NotifyLoader.end when
 * a cursor is delivered or the load is cancelled. The constructor passes its query arguments
 * straight to CursorLoader.
 */
package com.evdario.soline.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import com.evdario.soline.msg.notify.NotifyLoader;

public class DataLoader extends CursorLoader {
	public DataLoader(Context context, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		super(context, uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		NotifyLoader.start(this);
	}

	@Override
	public void deliverResult(Cursor cursor) {
		super.deliverResult(cursor);
		// end is called after delivery and also after cancellation, so either way of finishing a
		// load reaches it.
		NotifyLoader.end(this);
	}

	@Override
	public void onCanceled(Cursor cursor) {
		super.onCanceled(cursor);
		NotifyLoader.end(this);
	}
}
