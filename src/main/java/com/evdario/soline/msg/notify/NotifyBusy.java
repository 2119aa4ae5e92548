/*
 * Broadcasts a busy flag directly on the calling thread to every listener in a static set;
 * registering the same listener twice or unregistering one that is absent changes nothing.
 */
package com.evdario.soline.msg.notify;

import java.util.HashSet;

public class NotifyBusy {
	private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

	public interface OnNotifyListener {
		void onBusy(boolean status);
	}

	public static final void register(OnNotifyListener listener) {
		if (!_listeners.contains(listener))
			_listeners.add(listener);
	}

	public static final void unregister(OnNotifyListener listener) {
		if (_listeners.contains(listener))
			_listeners.remove(listener);
	}

	public static final void busy(boolean status) {
		for (OnNotifyListener listener : _listeners)
			listener.onBusy(status);

	}
}
