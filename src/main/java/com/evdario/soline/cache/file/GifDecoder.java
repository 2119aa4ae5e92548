/*
 * Decodes a GIF stream in one pass. read parses the screen descriptor once and then loops over
 * blocks. Extensions only store control values in fields. Each image block runs decode, draw, the
 * Bitmap copy and onFrame in that order, and its disposal then resets those values. The LZW
 * tables, the sub-block cursor and the composed screen are instance fields reused from image to
 * image, so one call to read must finish before another starts on the same instance.
 */
package com.evdario.soline.cache.file;

import android.graphics.Bitmap;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF (87a or 89a) and hands each frame to onFrame, composed on the logical screen as
 * a viewer shows it: the screen starts transparent, each image is drawn at its place with its
 * local or the global colour table, pixels of the transparent index leave what is below, and the
 * disposal method of the graphic control extension is applied before the next image. Disposal 2
 * (restore to background) clears the image's area to transparent; disposal 3 restores the
 * screen as it was before the image. Interlaced images are put back in row order.
 */
public abstract class GifDecoder
{
	/**
	 * Codes are at most 12 bits, so the string table holds 2^12 entries; decode stops adding
	 * strings once next reaches this.
	 */
	private final static int MAX_CODES = 4096;

	/**
	 * Introducer bytes that read expects between blocks.
	 */
	private final static class BLOCK
	{
		public final static int IMAGE = 0x2C;
		public final static int EXTENSION = 0x21;
		public final static int TRAILER = 0x3B;
	}

	private final static class EXTENSION
	{
		public final static int CONTROL = 0xF9;
	}

	private final static class DISPOSE
	{
		public final static int BACKGROUND = 2;
		public final static int PREVIOUS = 3;
	}

	/**
	 * Set by read and used by every reading helper; it is closed when read returns or throws.
	 */
	private InputStream _stream;

	// The logical screen, its global colour table and the composed pixels.
	private int _width;
	private int _height;
	private int[] _global;
	/**
	 * Row by row, ARGB, indexed as (y * _width) + x. It persists across images, so each frame is
	 * drawn over what disposal left of the last one.
	 */
	private int[] _screen;
	/**
	 * Created once per stream and refilled from _screen for each frame, which is why onFrame
	 * always gets the same object.
	 */
	private Bitmap _bitmap;

	// The graphic control extension, which applies to the next image only.
	private int _delay;
	private int _dispose;
	/**
	 * -1 means no transparent index; draw compares indexes 0..255 against it, so -1 never matches.
	 */
	private int _transparent = -1;

	// The LZW string table: each code is its prefix code plus one last byte.
	private final short[] _prefix = new short[MAX_CODES];
	private final byte[] _suffix = new byte[MAX_CODES];
	/**
	 * A decoded string is pushed here last index first and popped in order; the extra slot holds
	 * the first index pushed for a code not yet in the table.
	 */
	private final byte[] _stack = new byte[MAX_CODES + 1];

	// The data sub-block being read and the bits not yet used.
	private final byte[] _block = new byte[255];
	/**
	 * _block_pos counts the bytes of _block already moved into _bits; _block_end is set once the
	 * zero-length terminator is read, so decode knows whether sub-blocks are left to skip.
	 */
	private int _block_size;
	private int _block_pos;
	private boolean _block_end;
	/**
	 * Unused bits sit at the low end of _bits, _bit_count of them.
	 */
	private int _bits;
	private int _bit_count;

	/**
	 * Called once per image, in file order. frame is the whole logical screen after the image was
	 * drawn; it is the same Bitmap each time, redrawn for the next image, so keep a copy of what
	 * is needed. delay is the time to show the frame in milliseconds (the file's hundredths of a
	 * second times 10; 0 when the file gives none). Return false to stop decoding.
	 */
	protected abstract boolean onFrame(Bitmap frame, int delay);

	/**
	 * Decodes the whole stream, calling onFrame for each image, then closes the stream. It ends at
	 * the trailer, at the end of the stream between blocks, or when onFrame returns false. A
	 * stream that is not a GIF, is cut inside a block or holds bad data throws IOException.
	 */
	public void read(InputStream stream) throws IOException
	{
		// Buffered because readByte pulls one byte at a time.
		_stream = new BufferedInputStream(stream);

		try
		{
			readScreen();

			boolean next = true;

			while(next)
			{
				// -1 here is a stream ending between blocks, treated like the trailer; inside a
				// block readByte throws instead.
				int block = _stream.read();

				if(block == BLOCK.IMAGE)
				{
					next = readImage();
				}
				else if(block == BLOCK.EXTENSION)
				{
					readExtension();
				}
				else if((block == BLOCK.TRAILER) || (block == -1))
				{
					next = false;
				}
				else
				{
					throw new IOException("Unknown GIF block " + block);
				}
			}
		}
		finally
		{
			_stream.close();
		}
	}

	/**
	 * The header and the logical screen descriptor, with the global colour table if any. The
	 * background colour index is not used, since the screen starts transparent.
	 */
	private void readScreen() throws IOException
	{
		if((readByte() != 'G') || (readByte() != 'I') || (readByte() != 'F'))
		{
			throw new IOException("Not a GIF");
		}

		// The version, "87a" or "89a".
		readBytes(_block, 3);

		// Little-endian 16-bit values, so each is 0..65535; the screen array below is their
		// product.
		_width = readShort();
		_height = readShort();

		int packed = readByte();

		// The background colour index and the pixel aspect ratio.
		readByte();
		readByte();

		// Without a global table, a table of 256 zeros makes an image lacking a local table draw
		// fully transparent.
		_global = ((packed & 0x80) != 0) ? readColors(packed & 0x07) : new int[256];
		_screen = new int[_width * _height];
		_bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The graphic control extension is kept for the next image; every other extension
	 * (comment, application, plain text) is skipped.
	 */
	private void readExtension() throws IOException
	{
		int label = readByte();
		// readBlock loads the first sub-block into _block; for the control extension its 4 bytes
		// are the packed flags, the delay low and high byte, and the transparent index.
		int size = readBlock();

		if((label == EXTENSION.CONTROL) && (size >= 4))
		{
			int packed = (_block[0] & 0xFF);

			// Bits 2 to 4 of packed; values other than 2 and 3 leave the screen as drawn.
			_dispose = ((packed >> 2) & 0x07);
			// Example: bytes 0x0A, 0x00 give 10 hundredths, so _delay is 100 ms.
			_delay = (((_block[1] & 0xFF) | ((_block[2] & 0xFF) << 8)) * 10);
			_transparent = ((packed & 0x01) != 0) ? (_block[3] & 0xFF) : -1;
		}

		// A size of 0 means the first sub-block was already the terminator; otherwise the rest, up
		// to the terminator, is skipped so read lands on the next introducer.
		if(size > 0)
		{
			skipBlocks();
		}
	}

	/**
	 * One image: decodes it, draws it on the screen, hands the frame over and applies its
	 * disposal. Returns what onFrame returned.
	 */
	private boolean readImage() throws IOException
	{
		int left = readShort();
		int top = readShort();
		int width = readShort();
		int height = readShort();
		int packed = readByte();
		// Bit 7 of packed selects a local table, bit 6 interlacing, and the low 3 bits the table
		// size.
		int[] colors = ((packed & 0x80) != 0) ? readColors(packed & 0x07) : _global;
		boolean interlace = ((packed & 0x40) != 0);
		// decode must run right after the colour table, since the LZW data follows it in the
		// stream.
		byte[] pixels = decode(width * height);
		// Copied before draw so disposal 3 can put back the screen as it was before this image.
		int[] previous = (_dispose == DISPOSE.PREVIOUS) ? _screen.clone() : null;

		draw(pixels, colors, left, top, width, height, interlace);

		// The whole screen is copied, not only this image's area, since earlier images remain part
		// of the frame.
		_bitmap.setPixels(_screen, 0, _width, 0, 0, _width, _height);

		// onFrame runs before disposal, so the frame shows this image; disposal only changes what
		// the next image is drawn on.
		boolean rtn = onFrame(_bitmap, _delay);

		if(_dispose == DISPOSE.BACKGROUND)
		{
			// Clamped to the screen, since an image may reach past its edges.
			for(int y = top; (y < (top + height)) && (y < _height); y++)
			{
				for(int x = left; (x < (left + width)) && (x < _width); x++)
				{
					_screen[(y * _width) + x] = 0;
				}
			}
		}
		else if(_dispose == DISPOSE.PREVIOUS)
		{
			_screen = previous;
		}

		// The control values belong to one image. Resetting them keeps an image without its own
		// extension from reusing the previous delay, disposal or transparency.
		_delay = 0;
		_dispose = 0;
		_transparent = -1;

		return rtn;
	}

	/**
	 * Draws the colour indexes of an image at left,top. Parts outside the screen are dropped.
	 * An interlaced image holds every 8th row from row 0, then every 8th from row 4, every 4th
	 * from row 2 and every 2nd from row 1.
	 */
	private void draw(byte[] pixels, int[] colors, int left, int top, int width, int height, boolean interlace)
	{
		// pass, step and row track the interlace order; for a plain image line is simply i.
		int pass = 1;
		int step = 8;
		int row = 0;

		for(int i = 0; i < height; i++)
		{
			int line = i;

			if(interlace)
			{
				// Moves to the next pass when the current one runs past the last row; it loops
				// because a pass can be empty. Example, height 5: the rows come out as 0, 4, 2, 1,
				// 3.
				while(row >= height)
				{
					pass++;
					row = (pass == 2) ? 4 : ((pass == 3) ? 2 : 1);
					step = (pass == 2) ? 8 : ((pass == 3) ? 4 : 2);
				}

				line = row;
				row += step;
			}

			// Data row i lands on screen row top + line, while the pixel index below uses i
			// because the data is stored in transmission order.
			int y = (top + line);

			if(y >= _height)
			{
				continue;
			}

			for(int j = 0; (j < width) && ((left + j) < _width); j++)
			{
				int index = (pixels[(i * width) + j] & 0xFF);

				// A transparent pixel keeps whatever the screen holds, which is the previous frame
				// after disposal.
				if(index != _transparent)
				{
					_screen[(y * _width) + left + j] = colors[index];
				}
			}
		}
	}

	/**
	 * The LZW image data: the minimum code size, then codes packed from the lowest bit up in
	 * data sub-blocks. Returns count colour indexes; any the data does not reach stay 0.
	 */
	private byte[] decode(int count) throws IOException
	{
		byte[] rtn = new byte[count];
		// Codes below clear are literal colour indexes. Example: min 2 gives clear 4, end 5, first
		// new code 6, and codes start at 3 bits.
		int min = readByte();
		int clear = (1 << min);
		int end = (clear + 1);
		int size = (min + 1);
		int next = (clear + 2);
		int old = -1;
		int first = 0;
		int n = 0;

		// The bit reader is reset for each image so leftover bits of the previous image's data
		// never mix in.
		_block_size = 0;
		_block_pos = 0;
		_block_end = false;
		_bits = 0;
		_bit_count = 0;

		while(n < count)
		{
			int code = readCode(size);

			// -1 means the sub-blocks ran out; in either case the indexes not reached stay 0.
			if((code < 0) || (code == end))
			{
				break;
			}

			// Entries above the reset next stay in the arrays but are never read before being
			// overwritten, since a code >= next is either rejected or rebuilt from old.
			if(code == clear)
			{
				size = (min + 1);
				next = (clear + 2);
				old = -1;
				continue;
			}

			// The first code after a clear is a single index and adds no string.
			if(old == -1)
			{
				// After the checks above, only codes below clear, which are plain indexes, get
				// through.
				if(code > end)
				{
					throw new IOException("Bad LZW code " + code);
				}

				rtn[n++] = (byte) code;
				first = code;
				old = code;
				continue;
			}

			// in keeps the code as read, since code is rewritten while walking the chain and old
			// must become the code read.
			int in = code;
			int top = 0;

			// A code not yet in the table can only be the one about to be added: the previous
			// string plus its own first index.
			if(code >= next)
			{
				// Example: right after codes 6 and 7 are added, next is 8; reading 8 rebuilds the
				// string of old plus its first index, and reading 9 is an error.
				if(code > next)
				{
					throw new IOException("Bad LZW code " + code);
				}

				_stack[top++] = (byte) first;
				code = old;
			}

			// Walks prefixes back to a root index, pushing suffixes on the way, so the string is
			// stacked in reverse.
			while(code > end)
			{
				_stack[top++] = _suffix[code];
				code = _prefix[code];
			}

			first = code;
			_stack[top++] = (byte) first;

			// The new string is the previous one plus the first index of this one. The code size
			// grows when the next code no longer fits, up to 12 bits.
			if(next < MAX_CODES)
			{
				_prefix[next] = (short) old;
				_suffix[next] = (byte) first;
				next++;

				// Example with min 2: size starts at 3 and grows to 4 when next reaches 8, then to
				// 5 at 16, and so on. At 12 bits it stays put when next reaches 4096, and no more
				// strings are added until a clear.
				if((next == (1 << size)) && (size < 12))
				{
					size++;
				}
			}

			old = in;

			// n < count drops any part of a string that runs past the last pixel.
			while((top > 0) && (n < count))
			{
				rtn[n++] = _stack[--top];
			}
		}

		// Data past the last needed code is skipped up to the terminator so read finds the next
		// block introducer.
		if(!_block_end)
		{
			skipBlocks();
		}

		return rtn;
	}

	/**
	 * The next code of size bits, or -1 when the sub-blocks have ended.
	 */
	private int readCode(int size) throws IOException
	{
		// Bytes are added above the bits still held, so codes come from the low end. With fewer
		// than 12 bits held and 8 added, _bits never exceeds 20 bits.
		while(_bit_count < size)
		{
			if(_block_pos >= _block_size)
			{
				if(_block_end)
				{
					return -1;
				}

				// A new sub-block is loaded only when the current one is used up, so a code may
				// span two sub-blocks.
				_block_size = readBlock();
				_block_pos = 0;

				if(_block_size == 0)
				{
					_block_end = true;
					return -1;
				}
			}

			_bits |= ((_block[_block_pos++] & 0xFF) << _bit_count);
			_bit_count += 8;
		}

		// Example: _bits 0b1011010 with size 3 gives 0b010 = 2, leaving 0b1011 for the next code.
		int rtn = (_bits & ((1 << size) - 1));

		_bits >>>= size;
		_bit_count -= size;

		return rtn;
	}

	/**
	 * A colour table of 2^(bits+1) RGB entries as opaque colours. The table always has 256
	 * entries, so an index past the file's table gives transparent.
	 */
	private int[] readColors(int bits) throws IOException
	{
		// Example: bits 7 gives 256 entries and 768 bytes; bits 0 gives 2 entries.
		int count = (2 << bits);
		byte[] bytes = new byte[count * 3];
		int[] rtn = new int[256];

		readBytes(bytes, bytes.length);

		for(int i = 0; i < count; i++)
		{
			int r = (bytes[i * 3] & 0xFF);
			int g = (bytes[(i * 3) + 1] & 0xFF);
			int b = (bytes[(i * 3) + 2] & 0xFF);

			// Alpha 0xFF makes every table colour opaque; transparency comes only from the control
			// extension.
			rtn[i] = (0xFF000000 | (r << 16) | (g << 8) | b);
		}

		return rtn;
	}

	/**
	 * One data sub-block into _block; returns its size, 0 for the terminator.
	 */
	private int readBlock() throws IOException
	{
		int rtn = readByte();

		// The size byte is 0..255, which always fits the 255-byte _block.
		readBytes(_block, rtn);

		return rtn;
	}

	/**
	 * Skips sub-blocks up to and including the terminator.
	 */
	private void skipBlocks() throws IOException
	{
		while(readBlock() > 0)
		{
		}
	}

	private void readBytes(byte[] bytes, int count) throws IOException
	{
		int n = 0;

		// read may return fewer bytes than asked for, so this loops until count bytes are in.
		while(n < count)
		{
			int size = _stream.read(bytes, n, (count - n));

			if(size < 0)
			{
				throw new EOFException();
			}

			n += size;
		}
	}

	private int readShort() throws IOException
	{
		// Low byte first, as GIF stores 16-bit values.
		return (readByte() | (readByte() << 8));
	}

	private int readByte() throws IOException
	{
		int rtn = _stream.read();

		if(rtn < 0)
		{
			throw new EOFException();
		}

		return rtn;
	}
}
