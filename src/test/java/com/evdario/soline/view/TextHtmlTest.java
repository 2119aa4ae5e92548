/*
 * Renders HtmlBuilder output in a TextHtml inside a Robolectric activity and inspects the
 * resulting Spanned: its plain text, the bold and italic StyleSpans, the green color span, the
 * image placeholder's size and the formatted time. The second test lays out a link, sends a tap on
 * it, and reads the intent the app started, once with SettingContentLink at VIEW and once at
 * CHOOSER. JUnit builds a new instance for each test, so each test gets its own activity and view
 * from the field initializers.
 */
package com.evdario.soline.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;

import com.evdario.soline.HostApp;
import com.evdario.soline.common.html.HtmlBuilder;
import com.evdario.soline.common.utility.UtilityDisplay;
import com.evdario.soline.common.utility.UtilityTime;
import com.evdario.soline.setting.SettingContentLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** An entry's HTML in the app's TextHtml: styles, images, times and links (J8). */
@RunWith(RobolectricTestRunner.class)
public class TextHtmlTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final TextHtml view = new TextHtml(activity, null);

	@Test
	public void showsHtmlBuilderMarkupWithStylesImagesAndTimes() throws Exception {
		HtmlBuilder html = new HtmlBuilder();
		html.P(true);
		html.B(true);
		html.TEXT("bold");
		html.B(false);
		html.TEXT(" ");
		html.FONT("#00ff00", null);
		html.TEXT("green");
		html.FONT();
		html.P(false);
		html.IMG("http://a/b.png", 40, 20);
		html.TIME(1500L, "time");
		// HTML() inserts raw markup, so its <i> becomes the italic span and &amp; decodes to a
		// single &.
		html.HTML(" <i>raw</i> &amp; more");
		view.setText(html.toString());

		Spanned text = (Spanned) view.getText();
		String time = UtilityTime.format(1500L, UtilityTime.FORMAT.TIME).toString();
		assertEquals("bold green\n\ufffc" + time + " raw & more", text.toString());

		StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
		assertEquals(Typeface.BOLD, styles[0].getStyle());
		assertEquals("bold", text.subSequence(text.getSpanStart(styles[0]), text.getSpanEnd(styles[0])).toString());
		assertEquals(Typeface.ITALIC, styles[1].getStyle());
		ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		// 0xff00ff00 is the requested #00ff00 with full alpha.
		assertEquals(0xff00ff00, color.getForegroundColor());

		// The image is not cached yet: the placeholder is shown in the size that was asked.
		Rect bounds = text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable().getBounds();
		// The requested 40 by 20 are passed through UtilityDisplay.pixel, the same conversion the
		// placeholder's bounds are expected to use.
		assertEquals(UtilityDisplay.pixel(40), bounds.width());
		assertEquals(UtilityDisplay.pixel(20), bounds.height());
	}

	private Intent tap() throws Exception {
		HtmlBuilder html = new HtmlBuilder();
		html.TEXT("see ");
		html.A("http://example.com/x", false, null);
		html.TEXT("the link");
		html.A();
		// The view must be attached and laid out, which HostApp.idle allows, before getLayout
		// returns a layout to aim the tap at.
		activity.setContentView(view);
		view.setText(html.toString());
		HostApp.idle();

		Layout layout = view.getLayout();
		// "see " takes offsets 0 to 3, so offset 6 falls inside "the link". x is that character's
		// horizontal position plus padding, and y is the middle of the first line.
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(6);
		float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down and an up at the same point, 10 ms apart, make a tap for the view's link
		// handling.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		// getNextStartedActivity removes the intent from Robolectric's queue, so the second tap
		// reads only its own intent.
		return Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aTapOnALinkOpensItsUrlDirectlyOrThroughAChooser() throws Exception {
		SettingContentLink.setValue(SettingContentLink.VALUE.VIEW);
		Intent intent = tap();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/x", intent.getDataString());

		SettingContentLink.setValue(SettingContentLink.VALUE.CHOOSER);
		// tap sets the content view and text again, so the link is rebuilt under the CHOOSER
		// setting.
		intent = tap();
		assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
		// With CHOOSER, the URL is in the chooser's EXTRA_INTENT rather than in the outer intent's
		// data.
		assertEquals("http://example.com/x", ((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
	}
}
