/*
 * Video player activity that plays a URI from its intent and shows a progress bar and a menu.
 * onCreate sizes the screen panel and starts playback. onStart and onConfigurationChanged set
 * fullscreen by orientation. Between onStart and onStop, a runnable that reposts itself refreshes
 * the bar. Taps toggle fullscreen or the menu, an unhandled touch closes the player, and playback
 * completion closes it unless repeat is on.
 */
package com.evdario.soline.scheme;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.evdario.soline.R;
import com.evdario.soline.common.intent.MainVideo;
import com.evdario.soline.common.utility.UtilityDisplay;
import com.evdario.soline.common.win.popup.PopupMsg;
import com.evdario.soline.setting.SettingVideoRepeat;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.view.video.MenuVideo;
import com.evdario.soline.view.video.PanelScreen;
import com.evdario.soline.view.video.PanelVideo;

public class Video extends Activity implements PanelVideo.OnListener, View.OnClickListener, Runnable {
    /**
     * Delay in milliseconds between progress-bar refreshes; 200 gives five updates a second.
     */
    private static final long PERIODIC = 200l;

    /**
     * Decor view of the window, used only to post and remove the refresh runnable.
     */
    private View _view;
    private PanelScreen _view_screen;
    private PanelVideo _view_video;
    private MenuVideo _view_menu;
    private ProgressBar _view_bar;

    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        try {
            final Intent intent = getIntent();
            final String uri = MainVideo.getUri(intent);
            final Integer width = MainVideo.getWidth(intent);
            final Integer height = MainVideo.getHeight(intent);
            setContentView(R.layout.video);
            _view = getWindow().getDecorView();
            _view_screen = (PanelScreen)findViewById(R.id.screen);
            _view_video = (PanelVideo)findViewById(R.id.video);
            _view_menu = (MenuVideo)findViewById(R.id.menu);
            _view_bar = (ProgressBar)findViewById(R.id.bar);
            _view_screen.setSize(width, height);
            _view_screen.setOnClickListener(this);
            _view_video.setOnListener(this);
            _view_bar.setOnClickListener(this);
            _view_video.start(uri);
        } catch (Exception e) {
            // Any setup failure shows the video error popup and closes the activity, so playback
            // is never left half started.
            PopupMsg.notify(this.getApplication(), R.string.video_err_1, PopupMsg.ICON.ERROR);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            setView1();
            setView2();
            // Starts the refresh loop after an immediate first refresh. run reposts itself, so
            // only one chain is active from each onStart.
            _view.postDelayed(this, PERIODIC);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    protected void onStop() {
        try {
            // Removing the callback ends the self-posting loop, so the bar is not updated while
            // the activity is stopped.
            _view.removeCallbacks(this);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        try {
            // Only fullscreen and menu state are reapplied here; the refresh loop keeps running as
            // posted.
            setView1();
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Activity.onTouchEvent receives touches that no view consumed. Only an ACTION_DOWN that
        // the default handling also did not consume closes the player.
        boolean rtn = super.onTouchEvent(event);
        try {
            if (rtn == false) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish();
                    rtn = true;
                }
            }
        } catch (Exception e) {
            UtilityLog.error(e);
        }
        return rtn;
    }

    @Override
    public void onVideoCompletion() {
        try {
            // With repeat off, the player closes at the end of the video. With repeat on, nothing
            // is done here.
            if (!SettingVideoRepeat.getValue()) {
                finish();
            }
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void onClick(final View view) {
        try {
            // In landscape a tap goes back to fullscreen. In portrait it opens the menu when it is
            // closed and closes it when it is open.
            if (UtilityDisplay.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                _view_screen.fullscreen(true);
            } else {
                _view_menu.open(!_view_menu.isOpen());
            }
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    @Override
    public void run() {
        try {
            setView2();
            // The repost comes after the refresh. If setView2 throws, the repost is skipped and
            // updates stop until the next onStart.
            _view.postDelayed(this, PERIODIC);
        } catch (Exception e) {
            UtilityLog.error(e);
        }
    }

    /**
     * Fullscreen is on exactly when the device is in landscape, and the menu always starts closed,
     * for example after a rotation.
     */
    private void setView1() {
        final int orientation = UtilityDisplay.getOrientation();
        _view_screen.fullscreen(orientation == Configuration.ORIENTATION_LANDSCAPE);
        _view_menu.open(false);
    }

    /**
     * Copies the player's duration, position and buffered amount into the bar. The max is set
     * first so progress is measured against the new range. For example, duration 60000 and current
     * 15000 show the bar a quarter full.
     */
    private void setView2() {
        final int duration = _view_video.getDuration();
        final int current = _view_video.getCurrent();
        final int buffer = _view_video.getBuffer();
        _view_bar.setMax(duration);
        _view_bar.setProgress(current);
        _view_bar.setSecondaryProgress(buffer);
    }
}
