/*
 * One unit of work that DownloadThread runs on its background looper by calling onExec. Long tasks
 * can poll isBreak to stop early.
 */
package com.evdario.soline.download;

import android.content.Context;

public abstract class DownloadEvent {

	protected abstract void onExec(Context context);

	protected boolean isBreak() {
		return DownloadClient.isBreak();
	}

	protected void sleep(long milliSecond) {
		try {
			// An interrupt only ends the sleep early, because the exception is swallowed.
			Thread.sleep(milliSecond);
		} catch (Exception e) {
		}
	}

}
