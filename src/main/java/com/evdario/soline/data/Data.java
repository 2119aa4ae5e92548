/*
 * Shared constants for the data layer: sentinel values for a missing id, number and text, the root
 * content URI that each database URI extends, a query parameter name and two common column
 * expressions.
 */
package com.evdario.soline.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class Data
{

	public final static long NOID = -1L;
	public final static long NOVALUE = 0L;
	public final static String NOTEXT = "";

	public final static Uri URI = Uri.parse( "content://com.evdario.soline.data" );

	public final static class PARAM
	{

		public final static String DISTINCT = "distinct";
	}

	public static final class COLUMN
	{

		public final static String ID = BaseColumns._ID;
		public final static String COUNT = "count(*)";
	}
}
