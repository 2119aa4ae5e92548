/*
 * A dialog-looking activity built on the shared DialogFrame. onCreate creates the frame with this
 * activity as both the dialog passed to button listeners and the buttons' click listener, so
 * clicks come through onClick into the frame. Title changes flow into the frame, and dismiss and
 * cancel set a result code before finishing. The frame exists only after onCreate, so the setters
 * work only from onCreate onward.
 */
package com.evdario.soline.common.win.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evdario.soline.R;

/**
 * An Activity shown in the same frame as DialogBase. Its buttons call their listeners with this
 * activity as the DialogInterface; dismiss() and cancel() finish it.
 */
public class DialogActivity extends Activity implements DialogInterface, View.OnClickListener {

	/**
	 * Button texts, as string ids.
	 */
	public static class TEXT {
		public static final int OK = R.string.common_dialog_ok;
		public static final int CANCEL = R.string.common_dialog_cancel;
	}

	private DialogFrame _frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the frame draws its own title in place of the window's.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_frame = new DialogFrame(this, this, this);
		setContentView(_frame.getRoot());
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Activity.setTitle arrives here, so the frame's title text follows it.
		_frame.setTitle(title);
	}

	/**
	 * Subclasses that handle clicks of their own views call this first.
	 */
	@Override
	public void onClick(View view) {
		_frame.onClick(view);
	}

	@Override
	public void dismiss() {
		// RESULT_OK tells a caller that used startActivityForResult that the dialog was accepted;
		// cancel reports RESULT_CANCELED instead.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		// A touch outside then finishes the activity without passing through cancel, so the result
		// stays at the activity's default, RESULT_CANCELED.
		setFinishOnTouchOutside(cancel);
	}

	public void setIcon(int icon) {
		_frame.setIcon(icon);
	}

	public void setGravity(int gravity) {
		// Positions the activity's window on the screen, for example at Gravity.BOTTOM.
		getWindow().setGravity(gravity);
	}

	public void setView(int layout) {
		_frame.setView(layout);
	}

	public void setView(View view) {
		_frame.setView(view);
	}

	/**
	 * which is DialogInterface.BUTTON_POSITIVE, NEGATIVE or NEUTRAL; text is a string id.
	 */
	public void setButton(int which, int text, DialogInterface.OnClickListener listener) {
		_frame.setButton(which, text, listener);
	}

	public Button getButton(int which) {
		return _frame.getButton(which);
	}
}
