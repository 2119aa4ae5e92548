/*
 * Static access point to one shared DownloadThread. init must run before the other methods,
 * because until then _thread is null and every call throws NullPointerException.
 */
package com.evdario.soline.download;

import android.app.Application;

public class DownloadClient {

	private static DownloadThread _thread;

	public static final void init(Application context) {
		_thread = new DownloadThread(context);
		_thread.start();
	}

	public static final void request(DownloadEvent event) {
		_thread.request(event);
	}

	public static final void break_() {
		_thread.break_();
	}

	public static final boolean isBusy() {
		return _thread.isBusy();
	}

	protected static final boolean isBreak() {
		return _thread.isBreak();
	}

}
