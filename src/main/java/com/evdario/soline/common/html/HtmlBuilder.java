/*
 * Builds HTML markup by driving one XmlSerializer, taken from Html.FACTORY, over a single Writer,
 * which defaults to a StringWriter. Container tags come from paired calls: a true argument opens
 * the tag and false closes it, while DIV, FONT and A open with arguments and close with the
 * no-argument overload. BR, IMG, TIME and WBR write a complete element in one call. Each opening
 * call needs its closing call in nesting order. TEXT goes through the serializer after escaping,
 * HTML bypasses it, and toString or close flushes before the writer's contents are read.
 */
package com.evdario.soline.common.html;

import java.io.StringWriter;
import java.io.Writer;

import org.xmlpull.v1.XmlSerializer;

public class HtmlBuilder
{

	/**
	 * The serializer writes into this same writer, and HTML() writes into it directly, so both
	 * outputs share one stream.
	 */
	private final Writer _writer;
	private final XmlSerializer _xml;

	public HtmlBuilder( Writer writer )
			throws Exception
	{
		_writer = writer;
		_xml = Html.FACTORY.newSerializer();
		_xml.setOutput( writer );
	}

	public HtmlBuilder()
			throws Exception
	{

		// The default StringWriter is what lets toString return the collected markup.
		this( new StringWriter() );
	}

	public void close()
			throws Exception
	{
		// Flush first so output still buffered in the serializer reaches the writer before the
		// writer is closed.
		_xml.flush();
		_writer.close();
	}

	public String toString()
	{
		// Stays null if flushing fails; with a writer other than StringWriter, the result is that
		// writer's own toString rather than the markup.
		java.lang.String rtn = null;
		try {
			_xml.flush();
			rtn = _writer.toString();
		} catch ( Exception e ) {
		}
		return rtn;
	}

	public void BR()
			throws Exception
	{
		_xml.startTag( null, "br" );
		_xml.endTag( null, "br" );
	}

	public void BR( int count )
			throws Exception
	{
		// A count of zero or less writes nothing; BR(3) writes three br elements.
		for ( int i = 0; i < count; i++ ) {
			BR();
		}
	}

	/**
	 * A single method both opens and closes the tag: P(true) starts a p element and P(false) ends
	 * it, and the other boolean methods below follow the same rule.
	 */
	public void P( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "p" );
		} else {
			_xml.endTag( null, "p" );
		}
	}

	public void DIV( java.lang.String align )
			throws Exception
	{
		_xml.startTag( null, "div" );
		// A null align leaves the attribute out, giving a bare div.
		if ( align != null ) {
			_xml.attribute( null, "align", align );
		}
	}

	public void DIV()
			throws Exception
	{
		_xml.endTag( null, "div" );
	}

	public void BLOCKQUOTE( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "blockquote" );
		} else {
			_xml.endTag( null, "blockquote" );
		}
	}

	public void LI( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "li" );
		} else {
			_xml.endTag( null, "li" );
		}
	}

	public void H1( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "h1" );
		} else {
			_xml.endTag( null, "h1" );
		}
	}

	public void H2( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "h2" );
		} else {
			_xml.endTag( null, "h2" );
		}
	}

	public void H3( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "h3" );
		} else {
			_xml.endTag( null, "h3" );
		}
	}

	public void H4( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "h4" );
		} else {
			_xml.endTag( null, "h4" );
		}
	}

	public void H5( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "h5" );
		} else {
			_xml.endTag( null, "h5" );
		}
	}

	public void H6( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "h6" );
		} else {
			_xml.endTag( null, "h6" );
		}
	}

	public void B( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "b" );
		} else {
			_xml.endTag( null, "b" );
		}
	}

	public void I( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "i" );
		} else {
			_xml.endTag( null, "i" );
		}
	}

	public void STRONG( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "strong" );
		} else {
			_xml.endTag( null, "strong" );
		}
	}

	public void EM( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "em" );
		} else {
			_xml.endTag( null, "em" );
		}
	}

	public void BIG( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "big" );
		} else {
			_xml.endTag( null, "big" );
		}
	}

	public void SMALL( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "small" );
		} else {
			_xml.endTag( null, "small" );
		}
	}

	public void U( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "u" );
		} else {
			_xml.endTag( null, "u" );
		}
	}

	public void STRIKE( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "strike" );
		} else {
			_xml.endTag( null, "strike" );
		}
	}

	public void SUP( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "sup" );
		} else {
			_xml.endTag( null, "sup" );
		}
	}

	public void SUB( boolean e )
			throws Exception
	{
		if ( e ) {
			_xml.startTag( null, "sub" );
		} else {
			_xml.endTag( null, "sub" );
		}
	}

	public void FONT( java.lang.String color, java.lang.String face )
			throws Exception
	{
		_xml.startTag( null, "font" );
		if ( color != null ) {
			_xml.attribute( null, "color", color );
		}
		if ( face != null ) {
			_xml.attribute( null, "face", face );
		}
	}

	public void FONT()
			throws Exception
	{
		_xml.endTag( null, "font" );
	}

	public void A( java.lang.String href )
			throws Exception
	{
		_xml.startTag( null, "a" );
		_xml.attribute( null, "href", href );
	}

	public void A( java.lang.String href, java.lang.Boolean underline, java.lang.Boolean color )
			throws Exception
	{
		_xml.startTag( null, "a" );
		_xml.attribute( null, "href", href );
		if ( underline != null ) {
			// The Boolean values are written as the strings "true" or "false"; a null leaves that
			// attribute out.
			_xml.attribute( null, "underline", String.valueOf( underline ) );
		}
		if ( color != null ) {
			_xml.attribute( null, "color", String.valueOf( color ) );
		}
	}

	public void A()
			throws Exception
	{
		_xml.endTag( null, "a" );
	}

	public void IMG( java.lang.String src, java.lang.Integer width, java.lang.Integer height )
			throws Exception
	{
		// Writes the whole element at once. For example, IMG("a.png", 10, null) gives src and
		// width="10" but no height.
		_xml.startTag( null, "img" );
		_xml.attribute( null, "src", src );
		if ( width != null ) {
			_xml.attribute( null, "width", String.valueOf( width ) );
		}
		if ( height != null ) {
			_xml.attribute( null, "height", String.valueOf( height ) );
		}
		_xml.endTag( null, "img" );
	}

	public void TIME( long value, java.lang.String format )
			throws Exception
	{
		_xml.startTag( null, "time" );
		// The long is written as its decimal string; the format attribute is optional.
		_xml.attribute( null, "value", String.valueOf( value ) );
		if ( format != null ) {
			_xml.attribute( null, "format", format );
		}
		_xml.endTag( null, "time" );
	}

	public void WBR()
			throws Exception
	{
		_xml.startTag( null, "wbr" );
		_xml.endTag( null, "wbr" );
	}

	public void TEXT( String text )
			throws Exception
	{
		// Characters not allowed in XML are replaced with a space first; for example, a tab in
		// "a\tb" becomes "a b".
		_xml.text( escape( text, ' ' ) );
	}

	public void HTML( java.lang.String text )
			throws Exception
	{
		// Flushing first makes markup already serialized precede the raw string; the raw string
		// itself is written unescaped.
		_xml.flush();
		_writer.write( text );
	}

	// replaces characters that are not allowed in XML text with cSub
	private final static java.lang.String escape( java.lang.String src, char cSub )
	{
		// The source string must be non-null. Only 0x20–0xD7FF and 0xE000–0xFFFD are kept, so
		// control characters and both surrogate halves are replaced; a character outside the BMP
		// therefore becomes two substitute characters.
		int len = src.length();
		StringBuilder text = new StringBuilder( len );
		for ( int i = 0; i < len; i++ ) {
			char c = src.charAt( i );
			if ( 0x0020 <= c && c <= 0xd7ff ) {
				text.append( c );
			} else if ( 0xe000 <= c && c <= 0xfffd ) {
				text.append( c );
			} else {
				text.append( cSub );
			}
		}
		return text.toString();
	}
}
