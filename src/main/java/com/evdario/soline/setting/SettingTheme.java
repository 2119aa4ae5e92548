/*
 * Stores the theme as its enum name under theme. getValue falls back to BLACK, the only value, if
 * the stored entry is missing or unreadable. setValue writes synchronously with commit.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingTheme {
    public enum VALUE {
        BLACK,
    }

    public static final String KEY = "theme";
    public static final VALUE DEFAULT = VALUE.BLACK;

    public static final VALUE getValue() {
        VALUE rtn = DEFAULT;
        try {
            String value = Setting.preferences().getString(KEY, DEFAULT.name());
            rtn = VALUE.valueOf(value);
        } catch(Exception exception) {

        }
        return(rtn);
    }

    public static final void setValue(VALUE value) {
        SharedPreferences.Editor editor = Setting.preferences().edit();
        editor.putString(KEY, value.name());
        editor.commit();
    }
}
