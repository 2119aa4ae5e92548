/*
 * Stores the line display mode as its enum name under line_disp. getValue falls back to FLAT if
 * the stored value is not a String or not a VALUE name. setValue writes synchronously with commit.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingLineDisp {
    public enum VALUE {
        FLAT,
        ACCOUNT,
        KIND,
    }

    public static final String KEY = "line_disp";
    public static final VALUE DEFAULT = VALUE.FLAT;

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
