/*
 * Video player panel that wraps a VideoView with an overlay text line and a progress bar. start
 * loads a URI and shows the progress bar, and onPrepared hides both overlays. onError shows an
 * error message. onCompletion restarts playback when SettingVideoRepeat is on and then notifies
 * the OnListener. Playback is suspended when the window is gone and resumed when it becomes
 * visible.
 */
package com.evdario.soline.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evdario.soline.R;
import com.evdario.soline.setting.SettingVideoRepeat;
import com.evdario.soline.utility.UtilityLog;

public class PanelVideo
	extends FrameLayout
	implements
	MediaPlayer.OnPreparedListener,
	MediaPlayer.OnCompletionListener,
	MediaPlayer.OnErrorListener
{

	// ==============================
	// Listener
	// ==============================

	public interface OnListener {
		public void onVideoCompletion();
	}

	// ==============================
	// View
	// ==============================

	private final VideoView		_view_player;
	/**
	 * Shows either empty text while a video loads or the error message after a failure.
	 */
	private final TextView		_view_mute;
	private final ProgressBar	_view_progress;

	// ==============================
	// Operation
	// ==============================

	private OnListener			_listener;

	// ==============================
	// Constructor
	// ==============================

	public PanelVideo(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.panel_video, this, true);

		_view_player = (VideoView)findViewById(R.id.player);
		_view_mute = (TextView)findViewById(R.id.mute);
		_view_progress = (ProgressBar)findViewById(R.id.progress);

		_view_player.setOnPreparedListener(this);
		_view_player.setOnCompletionListener(this);
		_view_player.setOnErrorListener(this);

		_view_mute.setVisibility(View.INVISIBLE);
		_view_progress.setVisibility(View.INVISIBLE);
	}

	// ==============================
	// Listener
	// ==============================

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		try {
			if (visibility == VISIBLE) {
				_view_player.resume();
			}
			else if (visibility == GONE) {
				// INVISIBLE falls through both branches, so only GONE suspends playback.
				_view_player.suspend();
			}
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		try {
			_view_mute.setVisibility(View.INVISIBLE);
			_view_progress.setVisibility(View.INVISIBLE);
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		try {
			if (SettingVideoRepeat.getValue()) {
				_view_player.start();
			}

			if (_listener != null) {
				// Notified on every completion, whether or not the video restarted.
				_listener.onVideoCompletion();
			}
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		try {
			_view_mute.setVisibility(View.VISIBLE);
			_view_mute.setText(R.string.panel_video_err_1);
			_view_progress.setVisibility(View.INVISIBLE);
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}

		// Returning true marks the error as handled, so VideoView shows no dialog of its own and
		// does not call onCompletion.
		return true;
	}

	// ==============================
	// View
	// ==============================

	public int getDuration() {
		// In milliseconds; VideoView reports -1 before the video is prepared.
		return _view_player.getDuration();
	}

	public int getCurrent() {
		return _view_player.getCurrentPosition();
	}

	public int getBuffer() {
		int		rtn;

		rtn = 0;
		try {
			float	duration, percent;

			duration = _view_player.getDuration();
			percent = _view_player.getBufferPercentage() / 100.0f;
			// A negative duration, as before preparation, leaves the result at 0; for example,
			// 200000 ms with 25% buffered gives 50000.
			if (duration >= 0.0f) {
				rtn = (int)(duration * percent);
			}
		}
		catch (Exception ex) {
			rtn = 0;
		}

		return rtn;
	}

	public void setOnListener(OnListener listener) {
		_listener = listener;
	}

	// ==============================
	// Video
	// ==============================

	public void start(String uri) {
		// While the progress bar is visible a load is in progress, so further start calls are
		// ignored until onPrepared or onError hides it.
		if (_view_progress.getVisibility() == View.VISIBLE) {
		}
		else {
			_view_player.setVideoURI(Uri.parse(uri));
			_view_player.start();
			_view_mute.setVisibility(View.VISIBLE);
			// Clears any earlier error text, so the overlay shows blank while loading.
			_view_mute.setText(null);
			_view_progress.setVisibility(View.VISIBLE);
		}
	}

	// ==============================
}
