/*
 * Relays download start and end events to registered listeners through a Handler, so start and end
 * may be called from any thread while the callbacks run later, in send order, on the Handler's
 * looper thread. Each call queues a message whose what is the ordinal of the private enum and
 * whose obj is the event, and notify dispatches it to every listener.
 */
package com.evdario.soline.msg.notify;

import android.os.Handler;
import android.os.Message;

import com.evdario.soline.download.DownloadEvent;
import com.evdario.soline.utility.UtilityLog;

import java.util.HashSet;

public class NotifyDownload {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

	public interface OnNotifyListener {
		void onDownloadStart(DownloadEvent event);

		void onDownloadEnd(DownloadEvent event);
	}

	private enum VALUE {
		START, END
	}

	/**
	 * Bound to the looper of the thread that initializes this class; a listener exception is
	 * logged here, so it does not escape the looper, though remaining listeners for that message
	 * are skipped.
	 */
	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				NotifyDownload.notify(msg);
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	public static final void register(OnNotifyListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public static final void unregister(OnNotifyListener listener) {
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}

	public static final void start(DownloadEvent event) {
		Message msg = _handler.obtainMessage(VALUE.START.ordinal(), event);
		// sendMessage returns false when the looper is exiting, and that is turned into an
		// unchecked exception for the caller.
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	public static final void end(DownloadEvent event) {
		Message msg = _handler.obtainMessage(VALUE.END.ordinal(), event);
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	private static final void notify(Message msg) {
		int what = msg.what;
		for (OnNotifyListener listener : _listeners) {
			if (VALUE.START.ordinal() == what)
				listener.onDownloadStart((DownloadEvent) msg.obj);
			else if (VALUE.END.ordinal() == what)
				listener.onDownloadEnd((DownloadEvent) msg.obj);
		}
	}
}
