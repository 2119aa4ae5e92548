/*
 * Static event bus for main-screen actions. Each action is posted as a handler message whose what
 * is the VALUE ordinal and is delivered to every registered listener on the handler's thread. The
 * handler binds to the looper of the thread that loads this class. open is the only sender that
 * attaches arguments.
 */
package com.evdario.soline.msg.event;

import android.os.Handler;
import android.os.Message;

import com.evdario.soline.utility.UtilityLog;

import java.util.HashSet;

public class EventMain {

	public enum VALUE {
		MENU, ABOUT, THEME, WATCH, CLEAR, OPEN
	}

	/**
	 * Order of delivery is not defined. A listener that registers or unregisters during dispatch
	 * makes the iteration throw, and the handler then logs the error.
	 */
	private static final HashSet<OnEventListener> _listeners = new HashSet<OnEventListener>();

	private static final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				event(msg);
			} catch (Exception e) {
				UtilityLog.error(e);
			}
		}
	};

	public static final void register(OnEventListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public static final void unregister(OnEventListener listener) {
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}

	public static final void event(VALUE value) {
		// Use open for OPEN, because this sends no object and the OPEN branch reads msg.obj.
		if (!_handler.sendEmptyMessage(value.ordinal()))
			throw new RuntimeException();
	}

	public static final void open(String uri, int type, boolean clear) {
		// Arguments are packed as uri, type, clear in this order; event(Message) unpacks by index,
		// so both sides must match.
		Message msg = _handler.obtainMessage(VALUE.OPEN.ordinal(), 0, 0, new Object[] { uri, type, clear });
		if (!_handler.sendMessage(msg))
			throw new RuntimeException();
	}

	private static final void event(Message msg) {
		int ordinal = msg.what;

		for (OnEventListener listener : _listeners) {

			if (VALUE.MENU.ordinal() == ordinal)
				listener.onMainMenu();

			else if (VALUE.ABOUT.ordinal() == ordinal)
				listener.onMainAbout();

			else if (VALUE.THEME.ordinal() == ordinal)
				listener.onMainTheme();

			else if (VALUE.WATCH.ordinal() == ordinal)
				listener.onMainWatch();

			else if (VALUE.CLEAR.ordinal() == ordinal)
				listener.onMainClear();

			else if (VALUE.OPEN.ordinal() == ordinal) {
				Object[] args = (Object[]) msg.obj;
				// The boxed Integer and Boolean are unboxed here, so null values would throw
				// NullPointerException.
				listener.onMainOpen((String) args[0], (Integer) args[1], (Boolean) args[2]);
			}

		}
	}

	public interface OnEventListener {

		public void onMainMenu();

		public void onMainAbout();

		public void onMainTheme();

		public void onMainWatch();

		public void onMainClear();

		public void onMainOpen(String uri, int type, boolean clear);

	}

}
