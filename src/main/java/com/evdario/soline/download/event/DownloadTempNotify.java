/*
 * Sends change notifications for temp entries, either at once when run as a download event or
 * throttled through the static notifyChange.
 */
package com.evdario.soline.download.event;

import android.content.Context;

import com.evdario.soline.data.resolver.DataResolverTempEntry;
import com.evdario.soline.download.DownloadEvent;

public class DownloadTempNotify extends DownloadEvent {

	private static final long INTERVAL = 1000L;
	private static long _last;

	@Override
	protected void onExec(Context context) {
		try {
			DataResolverTempEntry.notifyChange();
		} catch (Exception e) {
		}
	}

	protected static final void notifyChange() {
		long time = System.currentTimeMillis();

		// Notifies at most once per second and drops calls inside that window. With _last starting
		// at 0, the first call fires, one 500 ms later is dropped, and one at 1200 ms fires.
		if ((time - _last) > INTERVAL) {
			DataResolverTempEntry.notifyChange();
			_last = time;
		}

	}

}
