package com.evdario.soline.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;

import com.evdario.soline.common.html.HtmlBuilder;
import com.evdario.soline.common.html.style.URLSpan;
import com.evdario.soline.common.text.TextStyle;
import com.evdario.soline.common.utility.UtilityTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's view/TextHtml needs App (through CacheImage1) and DialogActivity (through DialogShare1/2),
 * so this drives the base through a subclass with the same overrides and the same link wiring.
 */
@RunWith(RobolectricTestRunner.class)
public class TextHtmlTest {

	static final class Html extends TextHtml implements URLSpan.OnListener {
		final Drawable image = new ColorDrawable(Color.RED);
		String asked;
		String clicked;

		Html(Context context) {
			super(context, null);
		}

		@Override
		public void setText(String value) throws Exception {
			super.setText(value);
			for (URLSpan span : TextStyle.getSpans(this, URLSpan.class)) {
				span.setOnListener(this);
			}
		}

		@Override
		public Drawable getDrawable(String url, Integer width, Integer height) {
			asked = url + " " + width + "x" + height;
			return image;
		}

		@Override
		public CharSequence getTime(long value, String format) {
			return UtilityTime.format(value, UtilityTime.FORMAT.TIME);
		}

		@Override
		public boolean onClick(View view, String url) {
			clicked = url;
			return true;
		}
	}

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Html view = new Html(activity);

	@Test
	public void showsHtmlBuilderMarkupWithStylesImagesAndTimes() throws Exception {
		// App.onCreate does this in the app.
		UtilityTime.update(activity);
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
		html.WBR();
		html.TIME(1500L, "time");
		html.HTML(" <i>raw</i> &amp; more");
		view.setText(html.toString());

		Spanned text = (Spanned) view.getText();
		String time = UtilityTime.format(1500L, UtilityTime.FORMAT.TIME).toString();
		assertEquals("bold green\n\ufffc\u200b" + time + " raw & more", text.toString());

		StyleSpan[] styles = text.getSpans(0, text.length(), StyleSpan.class);
		assertEquals(2, styles.length);
		assertEquals(Typeface.BOLD, styles[0].getStyle());
		assertEquals("bold", text.subSequence(text.getSpanStart(styles[0]), text.getSpanEnd(styles[0])).toString());
		assertEquals(Typeface.ITALIC, styles[1].getStyle());
		assertEquals("raw", text.subSequence(text.getSpanStart(styles[1]), text.getSpanEnd(styles[1])).toString());

		ForegroundColorSpan color = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(0xff00ff00, color.getForegroundColor());
		assertEquals("green", text.subSequence(text.getSpanStart(color), text.getSpanEnd(color)).toString());

		ImageSpan image = text.getSpans(0, text.length(), ImageSpan.class)[0];
		assertEquals("http://a/b.png 40x20", view.asked);
		assertEquals("http://a/b.png", image.getSource());
		assertSame(view.image, image.getDrawable());

		view.setText(null);
		assertEquals("", view.getText().toString());
	}

	@Test
	public void aTapOnALinkReachesTheListenerWithItsUrl() throws Exception {
		HtmlBuilder html = new HtmlBuilder();
		html.TEXT("see ");
		html.A("http://example.com/x", false, null);
		html.TEXT("the link");
		html.A();
		activity.setContentView(view);
		view.setText(html.toString());
		org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();

		Layout layout = view.getLayout();
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(6);
		float y = view.getTotalPaddingTop() + (layout.getLineTop(0) + layout.getLineBottom(0)) / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));

		assertEquals("http://example.com/x", view.clicked);
		assertNull(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
		assertTrue(view.isClickable());
	}
}
