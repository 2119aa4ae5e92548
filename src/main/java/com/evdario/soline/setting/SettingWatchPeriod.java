/*
 * Watch period preference under watch_period, kept within 10 to 60 and defaulting to 10. Both
 * reads and writes pass through the same clamp.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingWatchPeriod {
    public static final class VALUE {
        public static final long MIN = 10;
        public static final long MAX = 60;
    }

    public static final long DEFAULT = VALUE.MIN;

    public static final String KEY = "watch_period";

    public static final long getValue() {
        return(getValue(Setting.preferences().getLong(KEY, DEFAULT)));
    }

    public static final void setValue(long value) {
        SharedPreferences.Editor editor = Setting.preferences().edit();
        editor.putLong(KEY, getValue(value));
        editor.commit();
    }

    /**
     * Because reads are clamped as well as writes, a stored 5 or 90 reads back as 10 or 60.
     */
    private static final long getValue(long value) {
        if(value < VALUE.MIN) value = VALUE.MIN;
        if(value > VALUE.MAX) value = VALUE.MAX;

        return(value);
    }
}
