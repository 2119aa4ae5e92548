/*
 * Fans a configuration change out to every registered listener, synchronously on the caller's
 * thread. Listeners live in one static set, so each is held once and stays until unregister
 * removes it.
 */
package com.evdario.soline.msg.notify;

import android.content.res.Configuration;

import java.util.HashSet;

public class NotifyApp {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

	public interface OnNotifyListener {
		void onConfigurationChanged(Configuration config);
	}

	public static final void register(OnNotifyListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public static final void unregister(OnNotifyListener listener) {
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}

	public static final void configurationChanged(Configuration config) {
		for (OnNotifyListener listener : _listeners)
			listener.onConfigurationChanged(config);

	}
}
