package com.evdario.soline.data;

import android.net.Uri;

public class DataCache
{

	public final static String DATABASE = "cache";

	public final static int VERSION = 1;

	/**
	 * Temp.URI appends "temp" below this, giving cache/temp.
	 */
	public final static Uri URI = Uri.withAppendedPath( Data.URI, DATABASE );

	public static final class Temp
	{

		public static final String TABLE = "temp";

		public final static Uri URI = Uri.withAppendedPath( DataCache.URI, TABLE );

		public static final class COLUMN
		{

			public final static String ID = Data.COLUMN.ID;
			public final static String URI = "uri";
		}

		public static final class INDEX
		{

			/**
			 * Index names are separate from column names and must be unique within the database.
			 */
			public final static String URI = "temp_uri";
		}
	}
}
