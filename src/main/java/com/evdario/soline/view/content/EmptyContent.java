/*
 * Placeholder for the content area while nothing is open. Between attach and detach it listens for
 * setting changes and main-view notifications. An open, or a positive stack count, hides it at
 * once, while a stack that empties shows it again after a short delay. Each refresh sets its
 * visibility, plays the entry animation only when going from hidden to shown, turns its
 * PanelAdsEmpty1 on or off along with it, and shows either the plugin guide or the scaled text.
 */
package com.evdario.soline.view.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.evdario.soline.R;
import com.evdario.soline.common.view.TextViewEx;
import com.evdario.soline.msg.notify.NotifyMain;
import com.evdario.soline.setting.Setting;
import com.evdario.soline.setting.SettingContentScale;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.ads.PanelAdsEmpty1;
import com.evdario.soline.view.guide.GuidePlugin;

public class EmptyContent extends FrameLayout implements Setting.OnNotifyListener, NotifyMain.OnNotifyListener {

    ////////////////////////////////////////////////////////////
    // 定数
    ////////////////////////////////////////////////////////////

    private final static long DELAY = 100L;

    ////////////////////////////////////////////////////////////
    // 変数
    ////////////////////////////////////////////////////////////

    private final Animation _anim_enter;
    /**
     * Ad panel switched on only while the placeholder is shown.
     */
    private final PanelAdsEmpty1 _view_ads;
    private final TextViewEx _view_text;
    private final View _view_plugin;
    /**
     * True while the main area has something open; set by onMainOpen and onMainStack and read only
     * by setView.
     */
    private boolean _open;

    ////////////////////////////////////////////////////////////
    // コンストラクタ
    ////////////////////////////////////////////////////////////

    public EmptyContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view so the findViewById calls below find the ads, text and plugin
        // children.
        LayoutInflater.from(context).inflate(R.layout.empty_content, this, true);
        _anim_enter = AnimationUtils.loadAnimation(context, R.anim.content_enter);
        _view_ads = (PanelAdsEmpty1)findViewById(R.id.ads);
        _view_text = (TextViewEx)findViewById(R.id.text);
        _view_plugin = findViewById(R.id.plugin);
    }

    ////////////////////////////////////////////////////////////
    // ビュー
    ////////////////////////////////////////////////////////////

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Draws the initial state before registering, so it is correct even before any
            // notification arrives.
            setView();
            Setting.register(this);
            NotifyMain.register(this);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            Setting.unregister(this);
            NotifyMain.unregister(this);
        }
        catch(Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onSettingChanged(String id) {
        try {
            // Only the content scale setting matters here, since it drives the text scale.
            if (id == "content_scale")
                setView();
        }
        catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onMainOpen(String uri, int position) {
        try {
            // Any open hides the placeholder at once.
            _open = true;
            setView();
        }
        catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onMainStack(int count) {
        try {
            // A count of 0 clears _open and shows the placeholder after DELAY (100 ms); a count of
            // 3 hides it immediately.
            _open = count > 0;
            if (!_open)
                postDelayed(onSetView, DELAY);
            else setView();
        }
        catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    // 開閉と同時に必要以上に処理を呼ばないように遅延実行させる
    private final Runnable onSetView = new Runnable() {
        // Refresh posted by onMainStack when the stack empties.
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
		// The placeholder is shown while nothing is open, the inverse of _open.
		boolean show = !_open;

        Context context = getContext();
		// Read before setVisibility below, so the animation check sees the previous state.
		boolean visible = getVisibility() == View.VISIBLE;

		float scale = SettingContentScale.getValue();

		// Shown exactly when nothing is open, and gone otherwise.
		setVisibility(show ? View.VISIBLE : View.GONE);

		// アニメーション
		if (visible || !show)
			clearAnimation();
		else startAnimation(_anim_enter);

		// setActive(false) destroys the ad, so no ad stays alive while the placeholder is gone.
		_view_ads.setActive(show);
		// Both children are hidden first, then at most one is shown again below.
		_view_text.setVisibility(View.GONE);
		_view_plugin.setVisibility(View.GONE);

		if (show) {
			// The plugin guide replaces the text when GuidePlugin reports itself active.
			if (GuidePlugin.isActive(context))
				_view_plugin.setVisibility(View.VISIBLE);
			else _view_text.setVisibility(View.VISIBLE);
		}

		// The scale is applied even while hidden, so the text has the right size the next time it
		// is shown.
		_view_text.setScale(scale);
    }

}
