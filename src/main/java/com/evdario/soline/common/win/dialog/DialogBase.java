/*
 * The frame is built in the constructor, so the icon, content and buttons can be set before show.
 * onCreate, which runs on the first show, drops the window title and installs the frame's root.
 * The frame's buttons send clicks back into the frame, which calls the listener set for that
 * button with this dialog. setTitle updates both the window title and the frame's text.
 */
package com.evdario.soline.common.win.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evdario.soline.R;

/**
 * A Dialog drawn in its own frame: optional title with an icon, a content view and up to three
 * buttons. Unlike AlertDialog, a button does not close the dialog; its listener does.
 */
public class DialogBase extends Dialog {

	/**
	 * Button texts, as string ids.
	 */
	public static class TEXT {
		public static final int OK = R.string.common_dialog_ok;
		public static final int CANCEL = R.string.common_dialog_cancel;
		public static final int YES = R.string.common_dialog_yes;
		public static final int NO = R.string.common_dialog_no;
		public static final int ABORT = R.string.common_dialog_abort;
	}

	/**
	 * Message icons, as drawable ids.
	 */
	public static class ICON {
		public static final int INFO = R.drawable.common_popup_ic_info;
		public static final int ERROR = R.drawable.common_popup_ic_error;
		public static final int ALERT = R.drawable.common_dialog_ic_alert;
	}

	private final DialogFrame _frame;

	public DialogBase(Context context) {
		super(context);
		// The anonymous listener reads _frame through this when a click happens, and by then the
		// constructor has assigned it.
		_frame = new DialogFrame(getContext(), this, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				_frame.onClick(view);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(_frame.getRoot());
	}

	/**
	 * false drops the title area; call it before the dialog is first shown.
	 */
	public void requestTitle(boolean show) {
		// Hides both the title row and the divider beneath it, so no empty gap is left.
		_frame.showTitle(show);
	}

	@Override
	public void setTitle(CharSequence title) {
		// super still stores the title on the window, although the no-title feature keeps the
		// window from drawing it.
		super.setTitle(title);
		_frame.setTitle(title);
	}

	public void setIcon(int icon) {
		_frame.setIcon(icon);
	}

	public void setGravity(int gravity) {
		// Positions the dialog's window on the screen, for example at Gravity.BOTTOM.
		getWindow().setGravity(gravity);
	}

	public void setView(int layout) {
		// Inflates into the content area after whatever is already there, so two calls stack two
		// layouts.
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

	/**
	 * which picks the same slot as setButton, so this also returns a button that is still hidden.
	 */
	public Button getButton(int which) {
		return _frame.getButton(which);
	}
}
