/*
 * Renders markup in a scalable TextView. setText parses it with Html.parse, with this view as the
 * source of images and time texts, and LinkMovementMethod makes the links in the result respond to
 * taps.
 */
package com.evdario.soline.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;

import com.evdario.soline.common.html.Html;

/**
 * Shows markup written by HtmlBuilder, with tappable links. Subclasses supply the images and the
 * times.
 */
public class TextHtml extends TextViewEx implements Html.Source {

	public TextHtml(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Null clears the text.
	 */
	public void setText(String value) throws Exception {
		// If parsing throws, the exception leaves setText before the text is replaced, so the old
		// text stays.
		setText((value != null) ? Html.parse(value, this) : null);
	}

	/**
	 * width and height are in dp, null when the markup leaves them out. Null shows no image.
	 */
	@Override
	public Drawable getDrawable(String url, Integer width, Integer height) {
		return null;
	}

	/**
	 * The text shown for a time; here the number itself.
	 */
	@Override
	public CharSequence getTime(long value, String format) {
		// Returning the bare number means the format argument is ignored in this base class.
		return String.valueOf(value);
	}
}
