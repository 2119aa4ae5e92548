/*
 * Checks the GIF cache round trip. The byte table is written to a temporary .gif, and
 * CacheFileGIF.create turns it into a zip. CacheFileGIF.load then reads the frames back, and their
 * count and per-frame delays must match the frames the table holds.
 */
package com.evdario.soline.cache.file;

import static org.junit.Assert.assertEquals;

import com.evdario.soline.cache.data.CacheGIF;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** A small GIF is kept as its frames, each with its delay. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CacheFileGIFTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/** Two 1x1 frames, shown 100 ms and 200 ms. */
	private static final int[] GIF = { 'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
			0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
			0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0, 0x3B };

	@Test
	public void framesAreStoredWithTheirDelays() throws Exception {
		byte[] bytes = new byte[GIF.length];
		// The cast keeps each value's low eight bits, so entries above 127, such as 0xFF, become
		// negative bytes with the same bit pattern; that lets the table be written without a cast
		// on every entry.
		for (int i = 0; i < GIF.length; i++)
			bytes[i] = (byte) GIF[i];
		File gif = temp.newFile("a.gif");
		Files.write(gif.toPath(), bytes);
		File zip = new File(temp.getRoot(), "a.zip");

		// The two 1080 arguments are far larger than the frames, so only the frames and their
		// delays are under test.
		CacheFileGIF.create(gif.getPath(), zip.getPath(), 1080, 1080);
		ArrayList<CacheGIF.Frame> frames = CacheFileGIF.load(zip.getPath());
		assertEquals(2, frames.size());
		assertEquals(100, frames.get(0).delay);
		assertEquals(200, frames.get(1).delay);
	}
}
