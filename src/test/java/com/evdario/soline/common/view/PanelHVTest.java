/*
 * Builds the info screen's view by hand: the raw info resource is read as text and set on the
 * inflated info TextView, which goes into a PanelHV. The panel is laid out at 40 by 40 pixels, far
 * smaller than the text. The test then checks that the panel scrolls vertically and that the row
 * around the text scrolls horizontally.
 */
package com.evdario.soline.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.common.utility.UtilityText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What scheme/Info builds: the raw info text in the info layout, inside a PanelHV. */
@RunWith(RobolectricTestRunner.class)
public class PanelHVTest {

	@Test
	public void theInfoTextScrollsBothWays() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String text = UtilityText.read(context.getResources().openRawResource(R.raw.info));
		TextView view = (TextView) View.inflate(context, R.layout.info, null);
		PanelHV panel = new PanelHV(context, null);
		view.setText(text);
		panel.setContentView(view);

		panel.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		panel.layout(0, 0, 40, 40);
		// setContentView wraps the text in a horizontal scroll view, found here as the text's
		// parent.
		HorizontalScrollView row = (HorizontalScrollView) view.getParent();
		panel.scrollTo(0, 20);
		// HorizontalScrollView clamps scrollTo to its content, so reading back 20 shows the text
		// really is wider than the 40 pixel box.
		row.scrollTo(20, 0);

		// Confirms the real info text was read, not an empty one.
		assertTrue(text.startsWith("Soline"));
		assertEquals(20, panel.getScrollY());
		assertEquals(20, row.getScrollX());
	}
}
