/*
 * Keeps one process-wide counter of running work, download and loader jobs, so that isBusy reports
 * whether any of them is in progress. Each start callback increments the counter and each end
 * callback decrements it, and both publish the resulting busy state through NotifyBusy. The
 * counter is an AtomicInteger, so callbacks from different threads do not lose updates. None of
 * this takes effect until init has registered the three listeners.
 */
package com.evdario.soline;

import android.support.v4.content.Loader;

import com.evdario.soline.download.DownloadEvent;
import com.evdario.soline.msg.notify.NotifyBusy;
import com.evdario.soline.msg.notify.NotifyDownload;
import com.evdario.soline.msg.notify.NotifyLoader;
import com.evdario.soline.msg.notify.NotifyWork;
import com.evdario.soline.work.WorkEvent;

import java.util.concurrent.atomic.AtomicInteger;

public class Busy {
	/**
	 * Number of started jobs not yet ended; end resets it to zero if it ever drops below.
	 */
	private static final AtomicInteger _count = new AtomicInteger();

	private static final NotifyWork.OnNotifyListener onWork = new NotifyWork.OnNotifyListener() {
		@Override
		public void onWorkStart(WorkEvent event) {
			NotifyBusy.busy(start());
		}
		
		@Override
		public void onWorkEnd(WorkEvent event) {
			NotifyBusy.busy(end());
		}
	};
	
	private static final NotifyDownload.OnNotifyListener onDownload = new NotifyDownload.OnNotifyListener() {
		@Override
		public void onDownloadStart(DownloadEvent event) {
			NotifyBusy.busy(start());
		}
		@Override
		public void onDownloadEnd(DownloadEvent event) {
			NotifyBusy.busy(end());
		}
	};
	
	private static final NotifyLoader.OnNotifyListener onLoader = new NotifyLoader.OnNotifyListener() {
		@Override
		public void onLoaderStart(Loader<?> loader) {
			NotifyBusy.busy(start());
		}
		@Override
		public void onLoaderEnd(Loader<?> loader) {
			NotifyBusy.busy(end());
		}
	};
	
	public static final void init() {
		NotifyWork.register(onWork);
		NotifyDownload.register(onDownload);
		NotifyLoader.register(onLoader);
	}
	
	public static final boolean isBusy() {
		int count = _count.get();
		
		return (count > 0);
	}
	
	private static final boolean start() {
		int count = _count.incrementAndGet();
		
		// Returns true whenever the new count is positive, e.g. 0 -> 1 gives true.
		return count > 0;
	}
	
	private static final boolean end() {
		boolean busy = false;
		// Example: with two jobs running the count goes 2 -> 1 and true is returned; the last end
		// goes 1 -> 0 and returns false.
		int count = _count.decrementAndGet();
		
		// マイナスの場合は０に補正
		if (count < 0) {
			// An end with no matching start, e.g. 0 -> -1, is reset to 0 so the next start counts
			// from 1 again; the negative value still reports not busy.
			_count.set(0);
		}

		// busy is never changed, so this is true exactly when the decremented count is above zero.
		return (count > 0 ? true : busy);
	}
}
