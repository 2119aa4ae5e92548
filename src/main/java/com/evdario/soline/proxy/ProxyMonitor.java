/*
 * Ends the app's process when proxy connections stay lost: set(true) restarts a ten second timer,
 * set(false) cancels it, and when the timer fires the process is killed unless Busy reports work,
 * in which case the timer is armed again.
 */
package com.evdario.soline.proxy;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.evdario.soline.Busy;
import com.evdario.soline.utility.UtilityLog;

public class ProxyMonitor {
	private static final String NAME = "com.evdario.soline.proxy.ProxyMonitor";
	private static final long TIMEOUT = 10 * 1000L;
	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ProxyMonitor.timeout();
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	protected static final void set(boolean status) {
		log("set(%s)", status);

		_handler.removeMessages(0);
		if (status)
			_handler.sendEmptyMessageDelayed(0, TIMEOUT);
	}

	private static final void timeout() {
		if (Busy.isBusy())
			set(true);
		else {
			log("--- timeout() kill");

			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Formatting errors are swallowed so logging never interrupts the timer logic.
	 */
	private static final void log(String format, Object... args) {
		try {
			Log.v(NAME, String.format(format, args));
		} catch (Exception e) {
		}
	}
}
