/*
 * Boolean line_edit preference, default false. Reads go straight to preferences, and setValue
 * writes synchronously with commit.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingLineEdit {
    public static final String KEY = "line_edit";

    public static final boolean DEFAULT = false;

    public static final boolean getValue() {
        return(Setting.preferences().getBoolean(KEY, DEFAULT));
    }

    public static final void setValue(boolean value) {
        SharedPreferences.Editor editor = Setting.preferences().edit();
        editor.putBoolean(KEY, value);
        editor.commit();
    }
}
