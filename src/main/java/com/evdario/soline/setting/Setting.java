/*
 * Central access to the default preferences and to change notification. init must run before any
 * preference access, because it stores the application context that preferences() uses and
 * subscribes to shared-preference changes. Both those changes and explicit notify calls post the
 * key to one Handler. The Handler then delivers onSettingChanged to every registered listener
 * later, on the thread of the looper that created it, rather than inside the caller.
 */
package com.evdario.soline.setting;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.evdario.soline.utility.UtilityLog;

import java.util.HashSet;

public class Setting {
    public static final void init(Application context) {
        _context = context;
        // The listener lives in a static final field, which keeps it referenced; SharedPreferences
        // holds registered listeners only weakly.
        preferences().registerOnSharedPreferenceChangeListener(_listener);
    }

    /**
     * Registering the same listener twice has no extra effect, so each change reaches it once.
     */
    public static final void register(OnNotifyListener listener) {
        if(!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public static final void unregister(OnNotifyListener listener) {
        if(_listeners.contains(listener)) {
            _listeners.remove(listener);
        }
    }

    protected static final Context context() {
        return(_context);
    }

    protected static final SharedPreferences preferences() {
        return(PreferenceManager.getDefaultSharedPreferences(_context));
    }

    protected static final void notify(String key) {
        Message message = _handler.obtainMessage(0, key);
        // sendMessage returns false when the looper is exiting, and that case surfaces as an
        // unchecked exception to the setter that called notify.
        if(!_handler.sendMessage(message)) throw new RuntimeException();
    }

    public interface OnNotifyListener {
        void onSettingChanged(String key);
   }

    private static Context _context;

    private static final HashSet<OnNotifyListener> _listeners = new HashSet<OnNotifyListener>();

    /**
     * Posts the changed key the same way as notify, but logs failures instead of throwing, since
     * it runs inside the preferences callback.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener _listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            try {
                Message message = _handler.obtainMessage(0, key);
                boolean status = _handler.sendMessage(message);
                if(status == false) throw new RuntimeException();
            } catch(Exception exception) {
                UtilityLog.error(exception);
            }
        }
    };

    private static final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                // If a listener throws, the loop ends, the remaining listeners miss this key, and
                // the error is logged.
                String key = (String)message.obj;

                for(OnNotifyListener listener : _listeners) {
                    listener.onSettingChanged(key);
                }
            } catch(Exception exception) {
                UtilityLog.error(exception);
            }
        }
    };
}
