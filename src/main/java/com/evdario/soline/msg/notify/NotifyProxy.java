/*
 * Announces, through a Handler, that proxy binding has finished: bind posts an empty message and
 * each registered listener then gets onProxyBind on the Handler's looper thread.
 */
package com.evdario.soline.msg.notify;

import android.os.Handler;
import android.os.Message;

import com.evdario.soline.utility.UtilityLog;

import java.util.HashSet;

public class NotifyProxy {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

	public interface OnNotifyListener {
		void onProxyBind();
	}

	private static enum VALUE {
		BIND
	};

	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				NotifyProxy.notify(msg);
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

	public static final void bind() {
		// sendEmptyMessage returns false when the looper is exiting, which reaches the caller as a
		// RuntimeException.
		if (!_handler.sendEmptyMessage(VALUE.BIND.ordinal()))
			throw new RuntimeException();
	}

	private static final void notify(Message msg) {
		int what = msg.what;
		for (OnNotifyListener listener : _listeners) {
			// BIND is the only value, ordinal 0, so every message posted by bind matches.
			if (VALUE.BIND.ordinal() == what)
				listener.onProxyBind();
		}
	}
}
