/*
 * Tracks which loaders are running and relays their start and end to listeners through a Handler,
 * with callbacks running on its looper thread. start and end keep the _loader set consistent: a
 * second start for a loader already running, or an end for one not running, throws SkipException,
 * which the same method catches, so nothing is sent and listeners see at most one start before
 * each end.
 */
package com.evdario.soline.msg.notify;

import android.os.Handler;
import android.os.Message;
import android.support.v4.content.Loader;

import com.evdario.soline.App;
import com.evdario.soline.utility.UtilityLog;

import java.util.HashSet;

public class NotifyLoader {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();
	/**
	 * Loaders started and not yet ended; isBusy is true while it holds any entry.
	 */
	private static final HashSet<Loader<?>> _loader = new HashSet<Loader<?>>();

	public interface OnNotifyListener {
		void onLoaderStart(Loader<?> loader);

		void onLoaderEnd(Loader<?> loader);
	}

	private enum VALUE {
		START, END
	}

	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				NotifyLoader.notify(msg);
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	/**
	 * With two loaders started and one ended, the set holds one entry, so this returns true.
	 */
	public static final boolean isBusy() {
		return _loader.size() > 0;
	}

	public static final void register(OnNotifyListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public static final void unregister(OnNotifyListener listener) {
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}

	public static final void start(Loader<?> loader) {
		try {
			if (_loader.contains(loader))
				throw new App.SkipException();

			Message msg = _handler.obtainMessage(VALUE.START.ordinal(), loader);
			if (!_handler.sendMessage(msg))
				throw new RuntimeException();
			// Added only after the message is queued, so a failed send leaves the set unchanged.
			_loader.add(loader);
		} catch (App.SkipException e) {
		}
	}

	public static final void end(Loader<?> loader) {
		try {
			if (!_loader.contains(loader))
				throw new App.SkipException();

			Message msg = _handler.obtainMessage(VALUE.END.ordinal(), loader);
			if (!_handler.sendMessage(msg))
				throw new RuntimeException();
			// Removed only after the end message is queued, mirroring start.
			_loader.remove(loader);
		} catch (App.SkipException e) {
		}
	}

	private static final void notify(Message msg) {
		int what = msg.what;
		for (OnNotifyListener listener : _listeners) {
			if (VALUE.START.ordinal() == what)
				listener.onLoaderStart((Loader<?>) msg.obj);
			else if (VALUE.END.ordinal() == what)
				listener.onLoaderEnd((Loader<?>) msg.obj);
		}
	}
}
