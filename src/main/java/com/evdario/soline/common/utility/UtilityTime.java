/*
 * Caches the user's time and date formatters in two static fields that update fills from a
 * Context. format then chooses one of them, both together, or DateUtils, according to the
 * requested form; only the relative form reads the clock and works without update.
 */
package com.evdario.soline.common.utility;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.util.Date;

/**
 * Formats times given in milliseconds since the epoch. The date and time formats follow the
 * user's settings (date order, 12 or 24 hours) as read by the last update call, so format needs
 * no Context.
 */
public class UtilityTime {

	/**
	 * The forms format can give.
	 */
	public enum FORMAT {
		/** Relative to now, abbreviated: "5 min. ago", "in 2 hr."; older than a week gives the date. */
		SPAN_2,
		/** The time of day, for example "1:05 PM" or "13:05". */
		TIME,
		/** The short date, for example "3/9/24". */
		DATE,
		/** The short date and the time of day, for example "3/9/24 13:05". */
		DATETIME_1,
	}

	/**
	 * Both are null until update runs; format would then throw a NullPointerException for TIME,
	 * DATE and DATETIME_1.
	 */
	private static java.text.DateFormat _time;
	private static java.text.DateFormat _date;

	/**
	 * Reads the user's date and time formats, and the time zone, again. Call it at start and when
	 * the screen comes back, since the settings may have changed meanwhile.
	 */
	public static final void update(Context context) {
		_time = DateFormat.getTimeFormat(context);
		_date = DateFormat.getDateFormat(context);
	}

	/**
	 * Formats value, in milliseconds since the epoch, in the given form. The date and time forms
	 * need update to have run once.
	 */
	public static final CharSequence format(long value, FORMAT format) {
		CharSequence rtn;
		Date date = new Date(value);

		switch (format) {
		case SPAN_2:
			// The current time is read here, so the same value yields a different text as time
			// passes.
			rtn = DateUtils.getRelativeTimeSpanString(value, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
			break;
		case TIME:
			rtn = _time.format(date);
			break;
		case DATE:
			rtn = _date.format(date);
			break;
		// default handles DATETIME_1, and any enum value added later would also land here.
		default:
			rtn = (_date.format(date) + " " + _time.format(date));
			break;
		}

		return rtn;
	}
}
