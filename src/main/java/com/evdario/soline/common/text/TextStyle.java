/*
 * Looks up spans of one type in a TextView's text, either over the whole text or under a single
 * touch point. The point lookup maps view coordinates into the Layout, picks the line, then the
 * character, then asks for spans over that one character.
 */
package com.evdario.soline.common.text;

import android.text.Layout;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Finds the spans in the text of a TextView.
 */
public class TextStyle {

	/**
	 * All spans of the given type in the view's text, in text order; null when the text is not
	 * Spanned.
	 */
	public static final <T> T[] getSpans(TextView view, Class<T> type) {
		T[] rtn = null;
		CharSequence text = view.getText();

		if (text instanceof Spanned) {
			rtn = ((Spanned) text).getSpans(0, text.length(), type);
		}

		return rtn;
	}

	/**
	 * The span of the given type under the point x,y, given in the view's own coordinates (as a
	 * touch event gives them). Null when the text is not laid out or not Spanned, when the point
	 * is left or right of the text of its line, or when no such span covers the character there.
	 */
	public static final <T> T getSpan(TextView view, int x, int y, Class<T> type) {
		T rtn = null;
		CharSequence text = view.getText();
		Layout layout = view.getLayout();

		if ((layout != null) && (text instanceof Spanned)) {
			// From view coordinates to layout coordinates: past the padding, plus the scroll.
			x = (x - view.getTotalPaddingLeft() + view.getScrollX());
			y = (y - view.getTotalPaddingTop() + view.getScrollY());

			// A y above the first line or below the last one still yields a line; the horizontal
			// test below decides whether anything is hit.
			int line = layout.getLineForVertical(y);

			// The left edge counts as inside and the right edge does not, so a tap in the empty
			// space after a short line's end finds no span.
			if ((x >= layout.getLineLeft(line)) && (x < layout.getLineRight(line))) {
				int offset = layout.getOffsetForHorizontal(line, x);

				// The nearest character edge may lie right of x; the character under x is then
				// the one before it.
				if (layout.getPrimaryHorizontal(offset) > x) {
					// For example, if x lies inside the fourth character but nearer its right
					// edge, offset comes back as 4 and is stepped back to 3, the index of that
					// character.
					offset--;
				}

				// A one-character range leaves out spans that only end or start at the edge.
				T[] spans = ((Spanned) text).getSpans(offset, (offset + 1), type);

				if (spans.length > 0) {
					// When spans overlap, the first one getSpans returns is chosen.
					rtn = spans[0];
				}
			}
		}

		return rtn;
	}
}
