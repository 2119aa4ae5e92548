/*
 * Names the watch database and its line table: the URI under Data.URI, the column names, a Record
 * with one field per column, and the index names. NEWS, SEQUENCE, TIME and FLAG are empty
 * subclasses that expose the constants of the PacketWatch and PacketLine classes they extend.
 */
package com.evdario.soline.data;

import android.net.Uri;

import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.common.packet.PacketWatch;

public class DataWatch
{

	public final static String DATABASE = "watch";

	public final static int VERSION = 1;

	public final static Uri URI = Uri.withAppendedPath( Data.URI, DATABASE );

	public final static class Line
	{

		public final static String TABLE = "line";

		public final static Uri URI = Uri.withAppendedPath( DataWatch.URI, TABLE );

		public final static class COLUMN
		{

			public final static String ID = Data.COLUMN.ID;
			public static final String SERVER = "server";
			public static final String URI = "uri";
			public static final String TITLE = "title";
			/**
			 * The column is "text_" while the Record field is text.
			 */
			public static final String TEXT = "text_";
			public static final String SEQUENCE = "sequence";
			public static final String TIME = "time";
			public static final String NEWS = "news";
			public static final String FLAG = "flag";
			public static final String OPTION = "option";
		}

		public final static class Record
		{

			public long id;
			public String uri;
			public String server;
			public String title;
			public String text;
			public long sequence;
			public long time;
			public int news;
			public int flag;
			public int option;
		}

		public final static class INDEX
		{

			/**
			 * Each index name is "line_" plus its column name, e.g. "line_server".
			 */
			public final static String SERVER = "line_" + COLUMN.SERVER;
			public final static String URI = "line_" + COLUMN.URI;
			public final static String TITLE = "line_" + COLUMN.TITLE;
		}

		public static class NEWS
		extends PacketWatch.NEWS
		{
		}

		public static class OPTION
		{

			/**
			 * Written as a 32-bit hex mask; NONE is zero, with no bits set.
			 */
			public final static int NONE = 0x00000000;
		}

		public static class SEQUENCE
		extends PacketWatch.SEQUENCE
		{
		}

		public static class TIME
		extends PacketWatch.TIME
		{
		}

		public static class FLAG
		extends PacketLine.FLAG
		{
		}
	}
}
