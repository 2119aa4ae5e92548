/*
 * Names the main database and its line table: the URI built under Data.URI, the column names, a
 * Record with one public field per column, and the index names. VIEW, NEWS and FLAG are empty
 * subclasses, so they expose the constants of the packet classes they extend, and stored values
 * use the same codes as those packets.
 */
package com.evdario.soline.data;

import android.net.Uri;

import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.common.packet.PacketWatch;

public class DataMain
{

	public final static String DATABASE = "main";

	public final static int VERSION = 1;

	public final static Uri URI = Uri.withAppendedPath( Data.URI, DATABASE );

	public final static class Line
	{

		public final static String TABLE = "line";

		public final static Uri URI = Uri.withAppendedPath( DataMain.URI, TABLE );

		public final static class COLUMN
		{

			public final static String ID = Data.COLUMN.ID;

			public static final String ACCOUNT = "account";
			public static final String SERVER = "server";
			public static final String URI = "uri";
			public static final String KIND = "kind";
			public static final String TITLE = "title";
			/**
			 * The column is "text_" while the Record field is text, so code that maps between them
			 * must use this constant.
			 */
			public static final String TEXT = "text_";
			public static final String NEWS = "news";
			public static final String INACTIVE = "inactive";
			public static final String VIEW = "view";
			public static final String FLAG = "flag";
		}

		public final static class Record
		{

			public long id;
			public String account;
			public String server;
			public String uri;
			public String kind;
			public String title;
			public String text;
			public int news;
			public boolean inactive;
			public int view;
			public int flag;
		}

		public final static class INDEX
		{

			/**
			 * Each index name is "line_" plus its column name, e.g. "line_account".
			 */
			public final static String ACCOUNT = "line_" + COLUMN.ACCOUNT;
			public final static String SERVER = "line_" + COLUMN.SERVER;
			public final static String URI = "line_" + COLUMN.URI;
			public final static String KIND = "line_" + COLUMN.KIND;
			public final static String TITLE = "line_" + COLUMN.TITLE;
		}

		public static class VIEW
		extends PacketLine.VIEW
		{
		}

		public static class NEWS
		extends PacketWatch.NEWS
		{
		}

		public static class INACTIVE
		{

			/**
			 * The column stores OFF or ON as an int, while Record.inactive holds it as a boolean.
			 */
			public final static int OFF = 0;
			public final static int ON = 1;
		}

		public static class FLAG
		extends PacketLine.FLAG
		{
		}
	}
}
