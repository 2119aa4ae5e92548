/*
 * Opens the app's Setting activity and clicks its dialog buttons. After each click it checks the
 * stored content-link value, that the activity is finishing, and its result code. OK stores the
 * unchecked box and reports RESULT_OK. Cancel leaves the value at its default and reports
 * RESULT_CANCELED.
 */
package com.evdario.soline.common.win.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.evdario.soline.R;
import com.evdario.soline.scheme.Setting;
import com.evdario.soline.setting.SettingContentLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The buttons of the app's Setting screen reach its listener, which finishes it. */
@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

	private Setting open() {
		// The settings store and the Setting screen share a simple name, so the store's class is
		// written out in full; its init runs before the screen is built.
		com.evdario.soline.setting.Setting.init(RuntimeEnvironment.getApplication());
		return Robolectric.buildActivity(Setting.class).setup().get();
	}

	@Test
	public void okSavesAndFinishes() {
		Setting setting = open();
		((CheckBox) setting.findViewById(R.id.content_link)).setChecked(false);
		// Unchecking the content-link box and pressing OK must store VIEW.
		setting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(SettingContentLink.VALUE.VIEW, SettingContentLink.getValue());
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
	}

	@Test
	public void cancelFinishesCancelled() {
		Setting setting = open();
		setting.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancel must leave the value untouched, so it still reads as the default.
		assertEquals(SettingContentLink.DEFAULT, SettingContentLink.getValue());
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());
	}
}
