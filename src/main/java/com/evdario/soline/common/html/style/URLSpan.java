/*
 * Extends the platform URLSpan with per-link underline and colour choices and an optional click
 * hook that may be set after construction.
 */
package com.evdario.soline.common.html.style;

import android.text.TextPaint;
import android.view.View;

/**
 * A link in text read by Html. A tap goes to the listener first; when there is none, or it does
 * not take the tap, the link opens as an android URLSpan would open it.
 */
public class URLSpan extends android.text.style.URLSpan {

	public interface OnListener {
		/**
		 * True when the tap was handled.
		 */
		boolean onClick(View view, String url);
	}

	private final boolean _underline;
	private final boolean _color;
	private OnListener _listener;

	/**
	 * underline and color false keep the text as it is around the link.
	 */
	public URLSpan(String url, boolean underline, boolean color) {
		super(url);
		_underline = underline;
		_color = color;
	}

	public void setOnListener(OnListener listener) {
		_listener = listener;
	}

	@Override
	public void onClick(View widget) {
		if (_listener == null || !_listener.onClick(widget, getURL())) {
			super.onClick(widget);
		}
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		// Saved before the parent applies the link colour, so it can be put back when _color is
		// false.
		int color = paint.getColor();

		super.updateDrawState(paint);
		if (!_color) {
			paint.setColor(color);
		}
		// Set after the parent call so this flag overrides the parent's default underline.
		paint.setUnderlineText(_underline);
	}
}
