/*
 * Shows a one-off message dialog. The static notify and confirm build an instance and show it at
 * once, and onCreate fills the message layout and the buttons. Every button routes to this
 * object's onClick, which picks the positive or negative listener by which, runs it, and then
 * dismisses the dialog.
 */
package com.evdario.soline.common.win.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdario.soline.R;

/**
 * A message with OK (notify) or Yes and No (confirm). The icon is a drawable id, 0 for none. The
 * button's listener runs, then the dialog closes.
 */
public class DialogMsg extends DialogBase implements DialogInterface.OnClickListener {
	private final CharSequence _text;
	private final int _icon;
	private final boolean _confirm;
	private final DialogInterface.OnClickListener _yes;
	private final DialogInterface.OnClickListener _no;

	private DialogMsg(Context context, CharSequence text, int icon, boolean confirm,
			DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		super(context);
		_text = text;
		_icon = icon;
		_confirm = confirm;
		_yes = yes;
		_no = no;
		// The message layout carries its own icon, so the frame's title row is dropped here,
		// before the first show, as requestTitle needs.
		requestTitle(false);
	}

	public static final void notify(Context context, int text, int icon, DialogInterface.OnClickListener listener) {
		// The string id is resolved with this context before delegating to the String form.
		notify(context, context.getString(text), icon, listener);
	}

	public static final void notify(Context context, String text, int icon, DialogInterface.OnClickListener listener) {
		new DialogMsg(context, text, icon, false, listener, null).show();
	}

	/**
	 * yes runs on Yes only, no on No only.
	 */
	public static final void confirm(Context context, int text, int icon, DialogInterface.OnClickListener yes,
			DialogInterface.OnClickListener no) {
		new DialogMsg(context, context.getString(text), icon, true, yes, no).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.common_dialog_msg);

		// These ids are looked up across the whole dialog after setView has added the message
		// layout; the frame's own icon has a different id and stays hidden.
		ImageView view_icon = (ImageView) findViewById(R.id.icon);
		view_icon.setImageResource(_icon);
		view_icon.setVisibility(_icon != 0 ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.text)).setText(_text);

		if (_confirm) {
			setButton(DialogInterface.BUTTON_POSITIVE, TEXT.YES, this);
			setButton(DialogInterface.BUTTON_NEGATIVE, TEXT.NO, this);
		} else {
			setButton(DialogInterface.BUTTON_POSITIVE, TEXT.OK, this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// In notify mode only the positive button exists, and its listener was stored as _yes. Any
		// other which, a neutral one included, takes _no.
		DialogInterface.OnClickListener listener = (which == DialogInterface.BUTTON_POSITIVE) ? _yes : _no;

		if (listener != null) {
			listener.onClick(dialog, which);
		}
		// Runs after the listener, so the listener still sees the dialog showing. Back presses and
		// outside touches close the dialog without calling either listener.
		dismiss();
	}
}
