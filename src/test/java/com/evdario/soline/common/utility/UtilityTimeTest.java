/*
 * Compares UtilityTime's forms with the time and date formats that Android's DateFormat reports
 * for the app, using a moment five minutes ago.
 */
package com.evdario.soline.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.format.DateFormat;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** The time forms that entries show, after App has read the user's formats. */
@RunWith(RobolectricTestRunner.class)
public class UtilityTimeTest {
	@Test
	public void formsFollowTheUserFormatsAndSpanIsRelative() {
		Application app = RuntimeEnvironment.getApplication();
		// Five minutes back makes the relative span predictable. The fixed forms match for any
		// value, since both sides format the same instant.
		long value = System.currentTimeMillis() - 5 * 60 * 1000;
		String time = DateFormat.getTimeFormat(app).format(new Date(value));
		String date = DateFormat.getDateFormat(app).format(new Date(value));
		assertEquals(time, UtilityTime.format(value, UtilityTime.FORMAT.TIME).toString());
		assertEquals(date, UtilityTime.format(value, UtilityTime.FORMAT.DATE).toString());
		// DATETIME_1 is expected to be the date form, one space, then the time form.
		assertEquals(date + " " + time, UtilityTime.format(value, UtilityTime.FORMAT.DATETIME_1).toString());
		assertTrue(UtilityTime.format(value, UtilityTime.FORMAT.SPAN_2).toString().startsWith("5 min"));
	}
}
