/*
 * Queues main-screen open and stack events on a Handler and delivers them to registered listeners
 * on its looper thread. Integer arguments travel in arg1 of the Message and the path in obj.
 */
package com.evdario.soline.msg.notify;

import android.os.Handler;
import android.os.Message;

import com.evdario.soline.utility.UtilityLog;

import java.util.HashSet;

public class NotifyMain {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

	public interface OnNotifyListener {
		void onMainOpen(String path, int view);

		void onMainStack(int stack);
	}

	private enum VALUE {
		OPEN, STACK
	}

	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				NotifyMain.notify(msg);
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

	public static final void open(String path, int view) {
		// view goes in arg1 and path in obj; arg2 is unused and set to 0.
		Message msg = _handler.obtainMessage(VALUE.OPEN.ordinal(), view, 0,
				path);
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	public static final void stack(int stack) {
		// No obj is set, so only arg1 carries the stack value.
		Message msg = _handler.obtainMessage(VALUE.STACK.ordinal(), stack, 0);
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	private static final void notify(Message msg) {
		int what = msg.what;
		for (OnNotifyListener listener : _listeners) {
			// The branch is picked per message by what; for example stack(3) gives what 1 and arg1
			// 3, so each listener gets onMainStack(3).
			if (VALUE.OPEN.ordinal() == what)
				listener.onMainOpen((String) msg.obj, msg.arg1);
			else if (VALUE.STACK.ordinal() == what)
				listener.onMainStack(msg.arg1);
		}
	}
}
