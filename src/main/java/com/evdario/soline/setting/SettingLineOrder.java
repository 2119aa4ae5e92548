/*
 * Stores the line ordering as its enum name under line_order. getValue falls back to ADD if the
 * stored value is not a String or not a VALUE name. setValue writes synchronously with commit.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingLineOrder {
    public enum VALUE {
        ADD,
        NAME,
        NEWS,
    }

    public static final String KEY = "line_order";
    public static final VALUE DEFAULT = VALUE.ADD;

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
