/*
 * Holds the current line in memory only, never in preferences; it starts as null, and setValue
 * notifies listeners under line.
 */
package com.evdario.soline.setting;

public class SettingLine {
    public static final String NOVALUE = null;

    public static final String KEY = "line";

    public static final String getValue() {
        return(_value);
    }

    public static final void setValue(String value) {
        _value = value;

        Setting.notify(KEY);
    }

    private static String _value = NOVALUE;
}
