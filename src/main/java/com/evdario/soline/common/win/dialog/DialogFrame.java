/*
 * Inflates the shared dialog layout once and keeps handles to its parts. The owner passes in the
 * DialogInterface that listeners receive and the click listener all three buttons use, and sends
 * those clicks back to onClick. A button, and the button bar, become visible only when setButton
 * gives it text and a listener. A which value maps to a slot as -which - 1, which depends on
 * BUTTON_POSITIVE, NEGATIVE and NEUTRAL being -1, -2 and -3.
 */
package com.evdario.soline.common.win.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdario.soline.R;

/**
 * The views shared by DialogBase and DialogActivity: a title with an icon, the content and up to
 * three buttons. A button only calls its listener; closing is left to the listener.
 */
final class DialogFrame {
	private final DialogInterface _dialog;
	private final View _root;
	private final View _view_title;
	private final View _view_divider;
	private final ImageView _view_icon;
	private final TextView _view_text;
	private final ViewGroup _view_content;
	private final View _view_buttons;
	// Indexed by -which - 1: positive, negative, neutral.
	private final Button[] _button = new Button[3];
	private final DialogInterface.OnClickListener[] _listener = new DialogInterface.OnClickListener[3];

	DialogFrame(Context context, DialogInterface dialog, View.OnClickListener click) {
		_dialog = dialog;
		// Inflated with no parent, so the root's layout_ attributes take no effect until the owner
		// installs it as content.
		_root = LayoutInflater.from(context).inflate(R.layout.common_dialog_frame, null);
		_view_title = _root.findViewById(R.id.common_dialog_title);
		_view_divider = _root.findViewById(R.id.common_dialog_divider);
		_view_icon = (ImageView) _root.findViewById(R.id.common_dialog_icon);
		_view_text = (TextView) _root.findViewById(R.id.common_dialog_text);
		_view_content = (ViewGroup) _root.findViewById(R.id.common_dialog_content);
		_view_buttons = _root.findViewById(R.id.common_dialog_buttons);
		_button[0] = (Button) _root.findViewById(R.id.common_dialog_positive);
		_button[1] = (Button) _root.findViewById(R.id.common_dialog_negative);
		_button[2] = (Button) _root.findViewById(R.id.common_dialog_neutral);

		for (Button button : _button) {
			// All three buttons share one listener; onClick below tells them apart by identity.
			button.setOnClickListener(click);
		}
	}

	View getRoot() {
		return _root;
	}

	void showTitle(boolean show) {
		_view_title.setVisibility(show ? View.VISIBLE : View.GONE);
		_view_divider.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	void setTitle(CharSequence title) {
		_view_text.setText(title);
	}

	void setIcon(int icon) {
		_view_icon.setImageResource(icon);
		_view_icon.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
	}

	void setView(int layout) {
		// attachToRoot true adds the inflated views to the content group, after anything already
		// there.
		LayoutInflater.from(_root.getContext()).inflate(layout, _view_content, true);
	}

	void setView(View view) {
		_view_content.addView(view);
	}

	void setButton(int which, int text, DialogInterface.OnClickListener listener) {
		Button button = getButton(which);

		button.setText(text);
		button.setVisibility(View.VISIBLE);
		// A null listener is accepted: the button still shows, but its click does nothing.
		_listener[-which - 1] = listener;
		// The bar appears with the first button set, and nothing in this class hides it again.
		_view_buttons.setVisibility(View.VISIBLE);
	}

	Button getButton(int which) {
		// BUTTON_NEGATIVE, which is -2, gives -(-2) - 1 = 1. A value outside -1 to -3 throws
		// ArrayIndexOutOfBoundsException.
		return _button[-which - 1];
	}

	/**
	 * Calls the listener of the clicked button; other views are ignored.
	 */
	void onClick(View view) {
		for (int i = 0; i < _button.length; i++) {
			if ((view == _button[i]) && (_listener[i] != null)) {
				// Slot i maps back to which as -i - 1, so slot 0 reports BUTTON_POSITIVE, which is
				// -1.
				_listener[i].onClick(_dialog, -i - 1);
			}
		}
	}
}
