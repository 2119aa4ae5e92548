/*
 * Runs periodic background checks of watched lines with one one-shot alarm that is re-armed after
 * each firing. init must run first: it stores the application context every other method uses,
 * arms the alarm, and registers listeners for finished work, setting changes and watch-line data
 * changes. When Alarm fires, onAlarm either requests a WorkWatchGet or, if the proxy is unbound or
 * the app busy, retries after the busy period. A WorkWatchGet with results shows WatchNotify, and
 * data changes that leave no news clear it. Successful adds and deletes and the active and period
 * settings recompute the alarm.
 */
package com.evdario.soline.watch;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.evdario.soline.Busy;
import com.evdario.soline.data.DataWatch;
import com.evdario.soline.data.resolver.DataResolver;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingWatchActive;
import com.evdario.soline.setting.SettingWatchPeriod;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.WorkEvent;
import com.evdario.soline.work.event.WorkWatchAdd;
import com.evdario.soline.work.event.WorkWatchDelete;
import com.evdario.soline.work.event.WorkWatchGet;

public class WatchServer {
	/**
	 * Serves as the log tag and as the action of the broadcast intent the alarm fires.
	 */
	private static final String NAME = "com.evdario.soline.watch.WatchServer";
	/**
	 * With the same action, this request code identifies the same PendingIntent, so the cancel in
	 * setAlarm matches an alarm set earlier.
	 */
	private static final int REQUEST = 0;
	/**
	 * Set only by init, so no other method may run before it.
	 */
	private static Context _context;

	public static final void init(Application context) {
		_context = context;

		setAlarm();
		NotifyWork.register(onWork);
		Setting.register(onSetting);
		DataResolver.register(DataWatch.Line.URI, true, onData);
		return;
	}

	/**
	 * Cancelling first keeps at most one alarm outstanding. A positive period arms a one-shot
	 * RTC_WAKEUP alarm that many ms from now, and PERIOD.OFF only cancels.
	 */
	private static final void setAlarm(long period) {
		log("setAlarm(%d)", period);

		PendingIntent intent = PendingIntent.getBroadcast(_context, REQUEST, new Intent(NAME), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);

		manager.cancel(intent);

		if (period > PERIOD.OFF) {
			long time = System.currentTimeMillis() + period;
			manager.set(AlarmManager.RTC_WAKEUP, time, intent);
		}
		return;
	}

	private static final void setAlarm() {
		long period;

		// No alarm is kept while watching is disabled or there are no watched lines, so no empty
		// checks are scheduled.
		if ((SettingWatchActive.getValue() == false) || (DataResolverWatchLine.getCount() <= 0)) {
			period = PERIOD.OFF;
		} else {
			// setting is in minutes
			period = SettingWatchPeriod.getValue() * 1000L * 60;
		}
		setAlarm(period);
		return;
	}

	/**
	 * Either condition alone defers the check.
	 */
	private static final boolean isBusy() {
		boolean busy = false;

		if (ProxyManager.isBind() == false) {
			busy = true;
		}
		if (Busy.isBusy() == true) {
			busy = true;
		}
		return busy;
	}

	/**
	 * A successful add can take the line count from 0 to 1, which lets setAlarm arm the alarm;
	 * failed adds leave the schedule alone.
	 */
	private static final void onWorkEnd(WorkWatchAdd event) {

		if (event.isError() == false) {
			setAlarm();
		}
		return;
	}

	/**
	 * A successful delete can drop the count to 0, and setAlarm then cancels the alarm.
	 */
	private static final void onWorkEnd(WorkWatchDelete event) {

		if (event.isError() == false) {
			setAlarm();
		}
		return;
	}

	/**
	 * The notification is shown for any positive count, without checking the event for an error.
	 */
	private static final void onWorkEnd(WorkWatchGet event) {

		if (event.getCount() > 0) {
			WatchNotify.show(_context);
		}
		return;
	}

	private static final void onSetting(String key) {

		if (key == "watch_active") {
			setAlarm();

		} else if (key == "watch_period") {
			setAlarm();
		}
		return;
	}

	/**
	 * Only clears the notification, never shows it; showing is driven by WorkWatchGet results.
	 */
	private static final void onData() {
		int news = DataResolverWatchLine.getNews();

		if (news <= 0) {
			WatchNotify.clear(_context);
		}
		return;
	}

	/**
	 * When busy it re-arms after PERIOD.BUSY without requesting work. Otherwise it requests work
	 * and schedules the next run through setAlarm, which also cancels the alarm if watching was
	 * turned off meanwhile.
	 */
	private static final void onAlarm() {

		if (isBusy() == true) {
			setAlarm(PERIOD.BUSY);
		} else {
			WorkClient.request(new WorkWatchGet());
			setAlarm();
		}
		return;
	}

	/**
	 * Formatting errors are swallowed so a bad format cannot break alarm handling.
	 */
	private static final void log(String format, Object... args) {

		try {
			Log.v(NAME, String.format(format, args));
		} catch (Exception e) {
		}
		return;
	}

	private static final class PERIOD {
		public static final long OFF = 0L;
		/**
		 * Ten seconds, the retry delay used while busy.
		 */
		public static final long BUSY = 1000L * 10;
	}

	/**
	 * Any exception from onAlarm is logged rather than thrown out of the receiver.
	 */
	public static final class Alarm extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			log("--- Alarm#onReceive()");

			try {
				onAlarm();
			} catch (Exception e) {
				UtilityLog.error(e);
			}
			return;
		}
	}

	/**
	 * Dispatches finished work by runtime type to the matching onWorkEnd overload; start events
	 * and other types are ignored.
	 */
	private static final NotifyWork.OnNotifyListener onWork = new NotifyWork.OnNotifyListener() {

		@Override
		public void onWorkStart(WorkEvent event) {
			return;
		}

		@Override
		public void onWorkEnd(WorkEvent event) {

			try {
				if (event instanceof WorkWatchAdd) {
					WatchServer.onWorkEnd((WorkWatchAdd) event);
				} else if (event instanceof WorkWatchDelete) {
					WatchServer.onWorkEnd((WorkWatchDelete) event);
				} else if (event instanceof WorkWatchGet) {
					WatchServer.onWorkEnd((WorkWatchGet) event);
				}
			} catch (Exception e) {
				UtilityLog.error(e);
			}
			return;
		}
	};

	private static final Setting.OnNotifyListener onSetting = new Setting.OnNotifyListener() {

		@Override
		public void onSettingChanged(String key) {

			try {
				WatchServer.onSetting(key);
			} catch (Exception e) {
				UtilityLog.error(e);
			}
			return;
		}
	};

	/**
	 * new Handler() binds to the looper of the thread that initializes WatchServer, so onChange is
	 * delivered on that thread.
	 */
	private static final ContentObserver onData = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {

			try {
				WatchServer.onData();
			} catch (Exception e) {
				UtilityLog.error(e);
			}
			return;
		}
	};
}
