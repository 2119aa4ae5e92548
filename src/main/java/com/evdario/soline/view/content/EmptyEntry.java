/*
 * Placeholder for the entry area that shows a progress view while the app is busy and scaled text
 * otherwise. Its PanelAdsEmpty2 ad runs only when it is not busy and the placeholder itself is
 * visible. It refreshes on content scale changes, on busy notifications (at once when busy begins,
 * after a short delay when it ends), and on every setVisibility call, so callers only need to
 * toggle its visibility.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.view.TextViewEx;
import com.evdario.soline.msg.notify.NotifyBusy;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingContentScale;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.ads.PanelAdsEmpty2;

public class EmptyEntry extends LinearLayout implements Setting.OnNotifyListener, NotifyBusy.OnNotifyListener {

    ////////////////////////////////////////////////////////////
    // 定数
    ////////////////////////////////////////////////////////////

    private final static long DELAY = 100L;

    ////////////////////////////////////////////////////////////
    // 変数
    ////////////////////////////////////////////////////////////

    private final PanelAdsEmpty2 _view_ads;
    /**
     * Message shown whenever the app is not busy; its scale follows the content scale setting.
     */
    private final TextViewEx _view_text;
    /**
     * Progress view shown only while busy.
     */
    private final View _view_progress;

    ////////////////////////////////////////////////////////////
    // コンストラクタ
    ////////////////////////////////////////////////////////////

    public EmptyEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.empty_entry, this, true);
        _view_ads = (PanelAdsEmpty2)findViewById(R.id.ads);
        _view_text = (TextViewEx)findViewById(R.id.text);
        _view_progress = findViewById(R.id.progress);
    }

    ////////////////////////////////////////////////////////////
    // ビュー
    ////////////////////////////////////////////////////////////

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Starts hidden; the setVisibility override below already refreshes the children as
            // part of this call.
            setVisibility(View.GONE);
            setView();
            Setting.register(this);
            NotifyBusy.register(this);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Unregisters before the base detach so no notification reaches a detached view.
            Setting.unregister(this);
            NotifyBusy.unregister(this);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onSettingChanged(String id) {
        try {
            if (id == "content_scale")
                setView();
        }
        catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onBusy(boolean busy) {
        try {
            // Progress appears as soon as busy begins; the end of busy waits DELAY (100 ms) before
            // refreshing.
            if (busy)
                setView();
            else postDelayed(onSetView, DELAY);
        }
        catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Calls super first so setView reads the new visibility.
        super.setVisibility(visibility);
        try {
            // Every visibility change re-evaluates the ad, so hiding the placeholder tears the ad
            // down through setActive(false).
            setView();
        }
        catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    // ビジー解除と同時に必要以上に処理を呼ばないように遅延実行させる
    private final Runnable onSetView = new Runnable() {
        // Refresh posted by onBusy when busy ends.
        public void run() {
            try {
                setView();
            }
            catch (Exception e) {
                UtilityLog.error(e);
            }
        }
    };

    ////////////////////////////////////////////////////////////
    // メソッド
    ////////////////////////////////////////////////////////////

    private void setView() {

        // The busy state is read fresh on each refresh, not cached from onBusy.
        boolean busy = Busy.isBusy();

        boolean visible = getVisibility() == View.VISIBLE;
		float scale = SettingContentScale.getValue();

		// For example, not busy but hidden gives false and destroys the ad; not busy and visible
		// creates and loads it if none exists.
		_view_ads.setActive(!busy && visible);
        // The text and the progress view are always opposite: exactly one of them is visible.
        _view_text.setVisibility(busy ? View.GONE : View.VISIBLE);
        _view_text.setScale(scale);
        _view_progress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

}
