/*
 * Checks DialogMsg.confirm. answer builds an activity, shows a confirm with a yes listener and
 * none for the other button, and clicks one button. The dialog must then be dismissed either way,
 * and _yes counts how often the yes listener ran.
 */
package com.evdario.soline.common.win.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;

import com.evdario.soline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogMsgTest {
	private int _yes;

	private final DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			_yes++;
		}
	};

	private void answer(int which) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With a null listener for the other button, No must still close the dialog and call
		// nothing.
		DialogMsg.confirm(activity, R.string.main_msg_1, DialogMsg.ICON.ALERT, onYes, null);
		DialogBase dialog = (DialogBase) ShadowDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void yesRunsTheListener() {
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, _yes);
	}

	@Test
	public void noDoesNot() {
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, _yes);
	}
}
