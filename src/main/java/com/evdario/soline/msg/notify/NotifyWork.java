/*
 * Relays work start and end events to registered listeners by queueing them on a Handler, so
 * callers on any thread trigger callbacks that run later on the Handler's looper thread in send
 * order.
 */
package com.evdario.soline.msg.notify;

import android.os.Handler;
import android.os.Message;

import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkEvent;

import java.util.HashSet;

public class NotifyWork {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

	public interface OnNotifyListener {
		void onWorkStart(WorkEvent event);

		void onWorkEnd(WorkEvent event);
	}

	private static enum VALUE {
		START, END
	}

	/**
	 * A listener exception is caught and logged, so later messages are still delivered, but
	 * remaining listeners for that message are skipped.
	 */
	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				NotifyWork.notify(msg);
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

	public static final void start(WorkEvent event) {
		Message msg = _handler.obtainMessage(VALUE.START.ordinal(), event);
		// A false return from sendMessage becomes an unchecked exception thrown back to the
		// caller.
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	public static final void end(WorkEvent event) {
		Message msg = _handler.obtainMessage(VALUE.END.ordinal(), event);
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	/**
	 * what selects the callback, START being 0 and END being 1, and the event is cast back from
	 * obj.
	 */
	private static final void notify(Message msg) {
		int what = msg.what;
		for (OnNotifyListener listener : _listeners) {
			if (VALUE.START.ordinal() == what)
				listener.onWorkStart((WorkEvent) msg.obj);
			else if (VALUE.END.ordinal() == what)
				listener.onWorkEnd((WorkEvent) msg.obj);
		}
	}
}
