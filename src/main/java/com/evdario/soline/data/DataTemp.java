/*
 * Names the temp database and its three tables, line, header and entry, each with a content URI
 * under DataTemp.URI, column names and, for header and entry, a Record with one public field per
 * column. Header and Entry rows carry a long line value next to their own id. FLAG classes are
 * empty subclasses that expose the constants of PacketLine.FLAG or PacketEntryItem.FLAG, so stored
 * flags use the same codes as packets.
 */
package com.evdario.soline.data;

import android.net.Uri;

import com.evdario.soline.common.packet.PacketEntryItem;
import com.evdario.soline.common.packet.PacketLine;

public class DataTemp
{

	public final static String DATABASE = "temp";

	public final static int VERSION = 1;

	public final static Uri URI = Uri.withAppendedPath( Data.URI, DATABASE );

	public final static class Line
	{

		public final static String TABLE = "line";

		public final static Uri URI = Uri.withAppendedPath( DataTemp.URI, TABLE );

		public final static class COLUMN
		{

			public final static String ID = Data.COLUMN.ID;
			public static final String URI = "uri";
		}

		public final static class INDEX
		{

			/**
			 * Resolves to "line_uri".
			 */
			public final static String URI = "line_" + COLUMN.URI;
		}
	}

	public final static class Header
	{

		public final static String TABLE = "header";

		public final static Uri URI = Uri.withAppendedPath( DataTemp.URI, TABLE );

		public final static class COLUMN
		{

			public final static String ID = Data.COLUMN.ID;
			public static final String LINE = "line";
			public static final String TITLE = "title";
			/**
			 * The column is "text_" while the Record field is text.
			 */
			public static final String TEXT = "text_";
			public static final String FLAG = "flag";
		}

		public final static class Record
		{

			public long id;
			public long line;
			public String title;
			public String text;
			public int flag;
		}

		public static class FLAG
		extends PacketLine.FLAG
		{
		}
	}

	public final static class Entry
	{

		public final static String TABLE = "entry";

		public final static Uri URI = Uri.withAppendedPath( DataTemp.URI, TABLE );

		public final static class COLUMN
		{

			public final static String ID = Data.COLUMN.ID;
			public static final String LINE = "line";
			public static final String SEQUENCE = "sequence";
			public static final String TIME = "time";
			public static final String STATE = "state";
			public static final String FLAG = "flag";
			public static final String URI = "uri";
			/**
			 * Nine text columns follow a two-digit naming pattern from text11 to text33, and the
			 * Record fields mirror them one to one.
			 */
			public static final String TEXT11 = "text11";
			public static final String TEXT12 = "text12";
			public static final String TEXT13 = "text13";
			public static final String TEXT21 = "text21";
			public static final String TEXT22 = "text22";
			public static final String TEXT23 = "text23";
			public static final String TEXT31 = "text31";
			public static final String TEXT32 = "text32";
			public static final String TEXT33 = "text33";
		}

		public final static class Record
		{

			public long id;
			public long line;
			public long sequence;
			public long time;
			public int state;
			public int flag;
			public String uri;
			public String text11;
			public String text12;
			public String text13;
			public String text21;
			public String text22;
			public String text23;
			public String text31;
			public String text32;
			public String text33;
		}

		/**
		 * Values for the state column, NORMAL 0 and LATEST 1, kept in Record.state as an int.
		 */
		public static class STATE
		{

			public final static int NORMAL = 0;
			public final static int LATEST = 1;
		}

		public static class FLAG
		extends PacketEntryItem.FLAG
		{
		}
	}
}
