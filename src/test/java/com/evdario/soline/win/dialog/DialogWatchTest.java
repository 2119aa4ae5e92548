/*
 * Drives the watch dialog under Robolectric: setUp stores a watch line, shows DialogWatch and
 * ticks its active box, and press types a period, clicks a button and lets queued work finish with
 * HostApp.idle. The tests check that a period out of range is refused, that a valid one saves
 * active and period and arms the alarm, and that the neutral button posts a notification.
 */
package com.evdario.soline.win.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evdario.soline.HostApp;
import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.setting.SettingWatchActive;
import com.evdario.soline.setting.SettingWatchPeriod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** U12 and B1: the watch settings, the alarm that they arm, and the notification's test. */
@RunWith(RobolectricTestRunner.class)
public class DialogWatchTest {
	private Activity _activity;
	private DialogWatch _dialog;

	@Before
	public void setUp() throws Exception {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The watch line is stored and HostApp.idle lets queued work run before the dialog is
		// built, so the dialog opens with that line already present.
		DataResolverWatchLine.insert("com.evdario.soline.twitter.Server:a", "com.evdario.soline.twitter.Server",
				new PacketLine("{\"title\":\"a\",\"account\":\"\",\"kind\":\"\",\"flag\":2,\"view\":0}"), 1, 1, true);
		HostApp.idle();
		_dialog = new DialogWatch(_activity);
		_dialog.show();
		((CheckBox) _dialog.findViewById(R.id.active)).setChecked(true);
	}

	private void press(int which, String period) {
		((EditText) _dialog.findViewById(R.id.period)).setText(period);
		// Clicking runs the dialog's own button handler; the idle after it lets work started by
		// the click finish before the test asserts.
		_dialog.getButton(which).performClick();
		HostApp.idle();
	}

	@Test
	public void okKeepsAPeriodInRangeOnlyAndArmsTheAlarm() {
		// 5 is refused: the dialog stays open and the saved period still reads 10, not 5.
		press(DialogInterface.BUTTON_POSITIVE, "5");
		assertTrue(_dialog.isShowing());
		assertEquals(10L, SettingWatchPeriod.getValue());

		long now = System.currentTimeMillis();
		press(DialogInterface.BUTTON_POSITIVE, "15");
		assertFalse(_dialog.isShowing());
		assertTrue(SettingWatchActive.getValue());
		assertEquals(15L, SettingWatchPeriod.getValue());
		long at = Shadows.shadowOf((AlarmManager) _activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().triggerAtTime;
		// Fifteen minutes is 15 × 60000 = 900000 ms, so the alarm must fall in [now + 900000, now
		// + 960000); the extra minute covers the time between reading now and arming.
		assertTrue(at >= now + 15 * 60000L && at < now + 16 * 60000L);
	}

	@Test
	public void testShowsTheWatchNotification() {
		press(DialogInterface.BUTTON_NEUTRAL, "15");
		assertEquals(1, Shadows.shadowOf((NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
