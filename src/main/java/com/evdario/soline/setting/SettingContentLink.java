/*
 * Stores the content-link choice as its enum name under content_link. getValue falls back to
 * CHOOSER if the stored value is not a String or not a VALUE name. setValue writes synchronously
 * with commit.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

public class SettingContentLink {
    public enum VALUE {
        VIEW,
        CHOOSER,
    }

    public static final String KEY = "content_link";
    public static final VALUE DEFAULT = VALUE.CHOOSER;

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
