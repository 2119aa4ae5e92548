/*
 * Stores watch notification options as an int bit set under watch_notify, combining FLAG values
 * with OR. The default 0x07 enables status, vibrate and sound, while OFF is the empty set.
 * setFlags stores the value exactly as given.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingWatchNotify {
    public static final class FLAG {
        public static final int OFF = 0x00;
        public static final int STATUS = 0x01;
        public static final int VIBRATE = 0x02;
        public static final int SOUND = 0x04;
    }

    public static final String KEY = "watch_notify";
    public static int DEFAULT = FLAG.STATUS | FLAG.VIBRATE | FLAG.SOUND;

    public static final int getFlags() {
        return(Setting.preferences().getInt(KEY, DEFAULT));
    }

    public static final void setFlags(int flags) {
        SharedPreferences.Editor editor = Setting.preferences().edit();
        editor.putInt(KEY, flags);
        editor.commit();
    }
}
