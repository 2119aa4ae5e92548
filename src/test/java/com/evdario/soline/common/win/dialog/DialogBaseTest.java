/*
 * Shows a DialogProgress in a bare activity and walks its Abort button. The first click opens a
 * separate confirm dialog while the progress stays up. Yes on the confirm calls the break listener
 * once and closes only the confirm. Only complete() dismisses the progress.
 */
package com.evdario.soline.common.win.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.evdario.soline.win.dialog.DialogProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A button only calls its listener: DialogProgress stays up until complete(). */
@RunWith(RobolectricTestRunner.class)
public class DialogBaseTest {
	/**
	 * Counts onBreak calls; each test gets a fresh instance, so it starts at zero.
	 */
	private int _break;

	@Test
	public void buttonLeavesTheDialogToItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DialogProgress progress = new DialogProgress(activity);
		progress.setOnBreakListener(new DialogProgress.OnBreakListener() {
			@Override
			public void onBreak() {
				_break++;
			}
		});
		progress.show("Working");

		progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Abort
		assertTrue(progress.isShowing());
		DialogBase confirm = (DialogBase) ShadowDialog.getLatestDialog();
		// The latest dialog must be a new one, not the progress itself, or the later checks would
		// be on the wrong dialog.
		assertNotSame(progress, confirm);
		assertTrue(confirm.isShowing());

		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Yes
		assertEquals(1, _break);
		assertFalse(confirm.isShowing());
		assertTrue(progress.isShowing());

		progress.complete();
		assertFalse(progress.isShowing());
	}
}
