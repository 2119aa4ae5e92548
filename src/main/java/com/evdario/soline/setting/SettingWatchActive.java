/*
 * Boolean watch_active preference, default true. Reads go straight to preferences, and setValue
 * writes synchronously with commit.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingWatchActive {
    public static final String KEY = "watch_active";

    public static final boolean DEFAULT = true;

    public static final boolean getValue() {
        return(Setting.preferences().getBoolean(KEY, DEFAULT));
    }

    public static final void setValue(boolean value) {
        SharedPreferences.Editor editor = Setting.preferences().edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }
}
