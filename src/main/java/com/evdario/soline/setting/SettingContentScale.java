/*
 * Caches the content scale in a static field and loads it from preferences on the first read; NONE
 * (zero) marks the value as not yet loaded. Every value is rounded and clamped to the 1 to 2
 * range. setValue1 updates the cache and persists it. setValue2 updates only memory and notifies
 * listeners, so commit must be called later to store the value.
 */
package com.evdario.soline.setting;

import android.content.SharedPreferences;

import com.evdario.soline.common.utility.UtilityCalc;

public class SettingContentScale {
    public static final class VALUE {
        public static final float NONE = 0;
        public static final float MIN = 1;
        public static final float MAX = 2;
    }

    public static final float DEFAULT = 1;

    public static final String KEY = "content_scale";

    public static final float getValue() {
        if(_value == VALUE.NONE) {
            _value = getValue(Setting.preferences().getFloat(KEY, DEFAULT));
        }
        return(_value);
    }

    public static final void setValue1(float value) {
        float value1 = getValue(value);

        // An unchanged value skips the write, so repeated calls with the same scale do no work.
        if(_value != value1) {
            _value = value1;
            commit();
        }
    }

    public static final void setValue2(float value) {
        float value1 = getValue(value);

        if(_value != value1) {
            _value = value1;

            Setting.notify(KEY);
        }
    }

    public static final void commit() {
        SharedPreferences.Editor editor = Setting.preferences().edit();
        editor.putFloat(KEY, _value);
        editor.commit();
    }

    /**
     * Clamping after rounding means the result is never NONE: 0.4 becomes 1 and 2.5 becomes 2, so
     * the cache stays marked as loaded.
     */
    private static final float getValue(float value) {
        value = (float)UtilityCalc.round(value, DIGIT);

        if(value < VALUE.MIN) value = VALUE.MIN;
        if(value > VALUE.MAX) value = VALUE.MAX;

        return(value);
    }

    private static float _value = VALUE.NONE;

    private static final int DIGIT = 1;
}
