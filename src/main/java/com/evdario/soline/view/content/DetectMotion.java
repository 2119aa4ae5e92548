/*
 * Turns two-finger pinches over its children into content scale changes. When a second pointer
 * lands it records the finger distance and the current scale. Each move then sets the scale to the
 * start scale times the ratio of distances, and lifting a pointer commits it. A second pointer
 * going down is intercepted from the children so the pinch is handled here, while single-finger
 * touches still reach the children. All of this is off unless Package.getInstalled() is positive
 * at construction.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.evdario.soline.common.utility.UtilityCalc;
import com.evdario.soline.setting.SettingContentScale;
import com.evdario.soline.utility.UtilityLog;

public class DetectMotion extends FrameLayout {

    /**
     * Fixed at construction; later changes to the install value are not seen by this instance.
     */
    private final boolean _active;
    /**
     * Scale at the start of the pinch, the base that every move multiplies.
     */
    private float _scale;
    /**
     * Finger distance at the start of the pinch, the denominator of every move's ratio.
     */
    private float _distance;

    ////////////////////////////////////////////////////////////
    // コンストラクタ
    ////////////////////////////////////////////////////////////

    public DetectMotion(Context context, AttributeSet attrs) {
        super(context, attrs);
        _active = isActive(context);
    }

    ////////////////////////////////////////////////////////////
    // イベント
    ////////////////////////////////////////////////////////////

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean rtn = false;
        try {
            // When inactive, or when the pinch code does not claim the event, the default
            // FrameLayout interception decides.
            if (_active)
                rtn = onInterceptTouchEvent2(event);
            if (!rtn)
                rtn = super.onInterceptTouchEvent(event);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
        return rtn;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean rtn = false;
        try {
            // onTouchEvent2 returns true for every event, so super.onTouchEvent runs only when the
            // view is inactive.
            if (_active)
                rtn = onTouchEvent2(event);
            if (!rtn)
                rtn = super.onTouchEvent(event);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
        return rtn;
    }

    ////////////////////////////////////////////////////////////
    // メソッド
    ////////////////////////////////////////////////////////////

    private boolean onInterceptTouchEvent2(MotionEvent event) {
        boolean rtn = false;
        // The masked action drops the pointer index, so a second finger at any index matches
        // ACTION_POINTER_DOWN.
        final int actionMasked = MotionEventCompat.getActionMasked(event);
	    // 既に２つのポインタが評価された
        // ドラッグは処理しない
        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
            // An intercepted event is not passed on to onTouchEvent, so the start distance and
            // scale are recorded here directly.
            onTouchEvent2(event);
            rtn = true;
        }
        return rtn;
    }

    private boolean onTouchEvent2(MotionEvent event) {

        final int actionMasked = MotionEventCompat.getActionMasked(event);

        // ピンチズームイベントの始まり
        if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {

            // 基準値保持
            _distance = getDistance(event);
            // Starting scale read from the setting at the moment the pinch begins.
            _scale = SettingContentScale.getValue();

        }
        // ピンチズーム中
        else if (actionMasked == MotionEvent.ACTION_MOVE) {

            // 距離の始点より対象に倍率算出
			float distance = getDistance(event);
            // A distance of 0 means fewer than two pointers; skipping it keeps the scale from
            // dropping to zero.
            if (distance > 0f) {

                // For example, fingers moving from 200 px to 300 px apart with a start scale of
                // 1.0 give a ratio of 1.5 and a scale of 1.5.
                final float ratio = distance / _distance;
                final float scale = _scale * ratio;

                // Each move passes the new scale to setValue2; commit is called only once a
                // pointer lifts.
                SettingContentScale.setValue2(scale);

            }
        }
        // ピンチズームイベントの終わり
        else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {

            // 倍率変更を設定に反映
            SettingContentScale.commit();
        }

        // Claims every action so the rest of the gesture keeps arriving here.
        return true;
    }

    ////////////////////////////////////////////////////////////
    // スタティック
    ////////////////////////////////////////////////////////////

    private static final boolean isActive(Context context) {
        boolean rtn = true;
        if (com.evdario.soline.Package.getInstalled() <= 0)
            rtn = false;
        return rtn;
    }

    /**
     * Measures between the pointers at index 0 and 1, and returns 0 when fewer than two are down.
     */
    private static final float getDistance(MotionEvent event) {
        float rtn = 0f;
        if (MotionEventCompat.getPointerCount(event) >= 2) {
            // ポインタのIndexから座標を取得
            float x1 = MotionEventCompat.getX(event, 0);
            float y1 = MotionEventCompat.getY(event, 0);
            float x2 = MotionEventCompat.getX(event, 1);
            float y2 = MotionEventCompat.getY(event, 1);

            rtn = UtilityCalc.distance(x1, y1, x2, y2);
        }
        return rtn;
    }
}
