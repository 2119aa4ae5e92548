/*
 * Turns a markup fragment into styled text in one pass of a pull parser. Each start tag pushes a
 * Tag that records the current text offset and the spans the element will apply. Text is appended
 * with white space collapsed. Each end tag pops Tags and sets their spans from the recorded start
 * to the current end. Block elements put line breaks before and after themselves through newLine,
 * which never doubles a break. The Source supplies the images and time texts as their tags start.
 */
package com.evdario.soline.common.html;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.evdario.soline.common.html.style.URLSpan;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the markup that HtmlBuilder writes into styled text. The parser runs in relaxed mode, so
 * raw text passed through HtmlBuilder.HTML may hold unknown entities, unquoted attributes and
 * unclosed tags.
 */
public class Html {

	/**
	 * One factory serves all calls; each parse gets its own parser from it.
	 */
	static final XmlPullParserFactory FACTORY = newFactory();

	private static final String RELAXED = "http://xmlpull.org/v1/doc/features.html#relaxed";
	private static final String ROOT = "html";
	/**
	 * Names are padded with spaces and looked up as " name ", so "i" never matches inside "li".
	 */
	private static final String BLOCKS = " p div blockquote li h1 h2 h3 h4 h5 h6 ";
	/**
	 * Size factors for h1 to h6, read at the digit minus one; h1 is 1.5 times the text size.
	 */
	private static final float[] HEADINGS = { 1.5f, 1.4f, 1.3f, 1.2f, 1.1f, 1f };

	/**
	 * What the markup cannot carry itself: the image for each img and the text for each time.
	 */
	public interface Source {
		Drawable getDrawable(String url, Integer width, Integer height);

		CharSequence getTime(long value, String format);
	}

	/**
	 * An element still open: where its text starts and the spans it puts over that text.
	 */
	private static final class Tag {
		final String name;
		final int start;
		/**
		 * Filled in by start and set over the text by end.
		 */
		final ArrayList<Object> spans = new ArrayList<Object>();

		Tag(String name, int start) {
			this.name = name;
			this.start = start;
		}
	}

	/**
	 * The text of a fragment with several top-level nodes. Runs of white space read as one space,
	 * as in HTML. A stray end tag past the last open element ends the text there.
	 */
	public static final Spanned parse(String html, Source source) throws Exception {
		SpannableStringBuilder text = new SpannableStringBuilder();
		ArrayList<Tag> tags = new ArrayList<Tag>();
		XmlPullParser parser = FACTORY.newPullParser();

		parser.setFeature(RELAXED, true);
		// The wrapping root is pushed as a Tag like any element but adds nothing, since html is
		// neither in BLOCKS nor matched in start.
		parser.setInput(new StringReader("<" + ROOT + ">" + html + "</" + ROOT + ">"));

		try {
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					tags.add(start(parser, text, source));
				} else if (type == XmlPullParser.END_TAG) {
					// An end tag closes its element and every element opened inside it, so an
					// unclosed <br> in raw text ends with its parent.
					int index = find(tags, parser.getName());

					// find gives -1 for a name that is not open, and the loop then pops nothing,
					// so such an end tag is ignored.
					while (index >= 0 && tags.size() > index) {
						end(tags.remove(tags.size() - 1), text);
					}
				} else if (type == XmlPullParser.TEXT) {
					append(text, parser.getText());
				}
			}
		} catch (XmlPullParserException e) {
			// Keeps the text read so far.
		}

		// Elements still open when the document ends or the parser stops are closed innermost
		// first, so their spans still cover their text.
		while (!tags.isEmpty()) {
			end(tags.remove(tags.size() - 1), text);
		}

		int length = text.length();

		// Trims trailing white space, such as the newline a closing paragraph leaves at the end.
		while (length > 0 && Character.isWhitespace(text.charAt(length - 1))) {
			length--;
		}
		text.delete(length, text.length());

		return text;
	}

	private static final XmlPullParserFactory newFactory() {
		try {
			return XmlPullParserFactory.newInstance();
		} catch (XmlPullParserException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final int find(ArrayList<Tag> tags, String name) {
		int rtn = tags.size() - 1;

		// Searches from the innermost element out, so a nested element of the same name is closed
		// first.
		while (rtn >= 0 && !tags.get(rtn).name.equals(name)) {
			rtn--;
		}
		return rtn;
	}

	private static final Tag start(XmlPullParser parser, SpannableStringBuilder text, Source source) {
		String name = parser.getName();

		// A block element starts on a new line unless the text is empty or already ends with one.
		if (BLOCKS.contains(" " + name + " ")) {
			newLine(text);
		}

		// start is taken after that line break, so block spans such as QuoteSpan begin on the
		// element's own line.
		Tag tag = new Tag(name, text.length());
		ArrayList<Object> spans = tag.spans;

		if (name.equals("br")) {
			text.append('\n');
		} else if (name.equals("wbr")) {
			// U+200B, an invisible break opportunity.
			text.append('\u200b');
		} else if (name.equals("img")) {
			String src = parser.getAttributeValue(null, "src");
			Drawable drawable = source.getDrawable(src, integer(parser, "width"), integer(parser, "height"));

			if (drawable != null) {
				// U+FFFC, the object replacement character, stands in the text for the image;
				// without a drawable the img adds nothing.
				text.append('\ufffc');
				// Set at once rather than through the Tag, so the span covers only the replacement
				// character even if text follows before the end tag.
				text.setSpan(new ImageSpan(drawable, src), tag.start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (name.equals("time")) {
			long value = Long.parseLong(parser.getAttributeValue(null, "value"));

			text.append(source.getTime(value, parser.getAttributeValue(null, "format")));
		} else if (name.equals("b") || name.equals("strong")) {
			spans.add(new StyleSpan(Typeface.BOLD));
		} else if (name.equals("i") || name.equals("em")) {
			spans.add(new StyleSpan(Typeface.ITALIC));
		} else if (name.equals("big")) {
			spans.add(new RelativeSizeSpan(1.25f));
		} else if (name.equals("small")) {
			spans.add(new RelativeSizeSpan(0.8f));
		} else if (name.equals("u")) {
			spans.add(new UnderlineSpan());
		} else if (name.equals("strike")) {
			spans.add(new StrikethroughSpan());
		} else if (name.equals("sup")) {
			spans.add(new SuperscriptSpan());
		} else if (name.equals("sub")) {
			spans.add(new SubscriptSpan());
		} else if (name.equals("font")) {
			String color = parser.getAttributeValue(null, "color");
			String face = parser.getAttributeValue(null, "face");

			if (color != null) {
				try {
					spans.add(new ForegroundColorSpan(Color.parseColor(color)));
				} catch (IllegalArgumentException e) {
					// An unknown colour leaves the text colour as it is.
				}
			}
			if (face != null) {
				spans.add(new TypefaceSpan(face));
			}
		} else if (name.equals("a")) {
			String href = parser.getAttributeValue(null, "href");
			// Only the exact value "false" turns these off; an absent or any other value keeps the
			// underline and the link colour.
			boolean underline = !"false".equals(parser.getAttributeValue(null, "underline"));
			boolean color = !"false".equals(parser.getAttributeValue(null, "color"));

			if (href != null) {
				spans.add(new URLSpan(href, underline, color));
			}
		} else if (name.equals("div")) {
			String align = parser.getAttributeValue(null, "align");

			if ("center".equals(align)) {
				spans.add(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
			} else if ("right".equals(align)) {
				// ALIGN_OPPOSITE is right-aligned in left-to-right text.
				spans.add(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE));
			}
		} else if (name.equals("blockquote")) {
			spans.add(new QuoteSpan());
		} else if (name.equals("li")) {
			spans.add(new BulletSpan());
		} else if (name.length() == 2 && name.charAt(0) == 'h' && Character.isDigit(name.charAt(1))) {
			spans.add(new RelativeSizeSpan(HEADINGS[name.charAt(1) - '1']));
			spans.add(new StyleSpan(Typeface.BOLD));
		}
		return tag;
	}

	private static final void end(Tag tag, SpannableStringBuilder text) {
		if (BLOCKS.contains(" " + tag.name + " ")) {
			newLine(text);
		}
		// Spans are set only over text the element holds, so an element that added none gets no
		// spans at all.
		if (text.length() > tag.start) {
			for (Object span : tag.spans) {
				text.setSpan(span, tag.start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

	private static final void append(SpannableStringBuilder text, String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);

			if (Character.isWhitespace(c)) {
				int length = text.length();

				// Example: "a \n b" appends "a b"; white space at the start or after a line break
				// is dropped entirely.
				if (length == 0 || text.charAt(length - 1) == ' ' || text.charAt(length - 1) == '\n') {
					continue;
				}
				c = ' ';
			}
			text.append(c);
		}
	}

	private static final void newLine(SpannableStringBuilder text) {
		int length = text.length();

		if (length > 0 && text.charAt(length - 1) != '\n') {
			text.append('\n');
		}
	}

	/**
	 * Null when the attribute is absent or not a whole number (e.g. width="50%").
	 */
	private static final Integer integer(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);

		try {
			// Integer.valueOf accepts only a plain decimal number with an optional sign.
			return (value != null) ? Integer.valueOf(value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
