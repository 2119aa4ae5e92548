/*
 * Drains an InputStream into memory through a 4 KB buffer and decodes the bytes as UTF-8 only once
 * at the end, so a multibyte character split across two reads still decodes whole.
 */
package com.evdario.soline.common.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text streams.
 */
public class UtilityText {

	/**
	 * Reads the whole stream as UTF-8 text and closes it, also when reading fails.
	 */
	public static final String read(InputStream stream) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int size;

			while ((size = stream.read(buffer)) != -1) {
				bytes.write(buffer, 0, size);
			}

			return bytes.toString("UTF-8");
		} finally {
			stream.close();
		}
	}
}
