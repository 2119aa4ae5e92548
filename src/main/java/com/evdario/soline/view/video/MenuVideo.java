/*
 * Overlay menu for the video screen, holding a title bar, an action bar and a repeat checkbox tied
 * to SettingVideoRepeat. It starts invisible. open(true) shows it and plays the enter animations.
 * open(false) only plays the exit animations, and their end callback hides the menu, so isOpen
 * stays true until an exit animation finishes.
 */
package com.evdario.soline.view.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.evdario.soline.R;
import com.evdario.soline.setting.SettingVideoRepeat;
import com.evdario.soline.utility.UtilityLog;

public class MenuVideo extends FrameLayout implements Animation.AnimationListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	// ==============================
	// View
	// ==============================

	private final View			_view_title;
	private final View			_view_action;
	private final CheckBox		_view_repeat;

	// ==============================
	// Animation
	// ==============================

	private final Animation	_anim_title_enter;
	private final Animation	_anim_title_exit;
	private final Animation	_anim_action_enter;
	private final Animation	_anim_action_exit;

	// ==============================
	// Constructor
	// ==============================

	public MenuVideo(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.menu_video, this, true);

		_view_title = findViewById(R.id.title);
		_view_action = findViewById(R.id.action);
		_view_repeat = (CheckBox)findViewById(R.id.repeat);

		_anim_title_enter = AnimationUtils.loadAnimation(context, R.anim.menu_video_enter_1);
		_anim_title_exit = AnimationUtils.loadAnimation(context, R.anim.menu_video_exit_1);
		_anim_action_enter = AnimationUtils.loadAnimation(context, R.anim.menu_video_enter_2);
		_anim_action_exit = AnimationUtils.loadAnimation(context, R.anim.menu_video_exit_2);

		// Registering a listener makes both bars clickable, so taps on them are absorbed even
		// though onClick does nothing.
		_view_title.setOnClickListener(this);
		_view_action.setOnClickListener(this);
		// The stored value is applied before the change listener is attached, so this initial set
		// does not write it back.
		_view_repeat.setChecked(SettingVideoRepeat.getValue());
		_view_repeat.setOnCheckedChangeListener(this);
		// Only the exit animations get this listener; the enter animations must not hide the menu
		// when they end.
		_anim_title_exit.setAnimationListener(this);
		_anim_action_exit.setAnimationListener(this);

		setVisibility(View.INVISIBLE);
	}

	// ==============================
	// Animation
	// ==============================

	@Override
	public void onAnimationStart(Animation anim) {
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		try {
			// Runs once for each of the two exit animations, so the menu is set invisible twice on
			// close, which has no further effect.
			setVisibility(View.INVISIBLE);
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	// ==============================
	// Action
	// ==============================

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		try {
			switch (view.getId()) {
				case R.id.repeat:
					// PanelVideo reads this setting at each playback completion, so the change
					// applies the next time the video ends.
					SettingVideoRepeat.setValue(isChecked);
					break;
			}
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	// ==============================
	// View
	// ==============================

	public boolean isOpen() {
		return (getVisibility() == View.VISIBLE);
	}

	public void open(boolean open) {
		if (open) {
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);

				_view_title.startAnimation(_anim_title_enter);
				_view_action.startAnimation(_anim_action_enter);

				requestLayout();
			}
		}
		else {
			if (getVisibility() == View.VISIBLE) {
				// Visibility stays VISIBLE here, so calling open(false) again during the exit
				// restarts both exit animations.
				_view_title.startAnimation(_anim_title_exit);
				_view_action.startAnimation(_anim_action_exit);
			}
		}
	}

	// ==============================
}
