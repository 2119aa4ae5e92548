/*
 * Puts an image file in place within a size limit. getOptions reads only the header to learn the
 * type and size; move then either renames a file that fits or decodes a subsampled bitmap, scales
 * it to the exact size and writes it to the destination.
 */
package com.evdario.soline.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files read through BitmapFactory.
 */
public class UtilityImage {

	/**
	 * The decoding options and results of BitmapFactory: outMimeType, outWidth and outHeight.
	 */
	public static class Options extends BitmapFactory.Options {
	}

	/**
	 * Reads only the type and size of an image file. Throws when the file is not an image that
	 * BitmapFactory can read, so outMimeType is never null in the result.
	 */
	public static final Options getOptions(String file) throws IOException {
		Options rtn = new Options();

		// With this set, decodeFile returns no bitmap and only fills the out fields from the
		// header.
		rtn.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(file, rtn);

		if (rtn.outMimeType == null) {
			throw new IOException("Not an image: " + file);
		}

		return rtn;
	}

	/**
	 * Puts the image of src at dest, no larger than maxw x maxh. An image that fits is moved as it
	 * is; a larger one is scaled down with its aspect kept (for example, 2000x1000 into 1080x1080
	 * gives 1080x540) and written as PNG when it has alpha, as JPEG otherwise. Any failure throws.
	 */
	public static final void move(String src, String dest, int maxw, int maxh) throws Exception {
		Options options = getOptions(src);
		int width = options.outWidth;
		int height = options.outHeight;

		if ((width <= maxw) && (height <= maxh)) {
			// renameTo reports failure by returning false; turning that into an IOException gives
			// callers one kind of error for both branches.
			if (!new File(src).renameTo(new File(dest))) {
				throw new IOException("Cannot move " + src + " to " + dest);
			}
		} else {
			// The smaller ratio makes both sides fit: 2000x1000 into 1080x1080 gives min(0.54,
			// 1.08), which is 0.54.
			float scale = Math.min((float) maxw / width, (float) maxh / height);
			// Math.max keeps a very thin image from rounding a side down to 0, which
			// createScaledBitmap rejects.
			int width2 = Math.max(1, Math.round(width * scale));
			int height2 = Math.max(1, Math.round(height * scale));
			BitmapFactory.Options decode = new BitmapFactory.Options();

			// The largest power of two that still leaves at least the target size saves memory
			// before the exact scaling.
			decode.inSampleSize = 1;

			// For 2000x1000 to 1080x540, 2000/2 is 1000, below 1080, so inSampleSize stays 1. For
			// 4000x2000 it becomes 2, and the decode is 2000x1000.
			while (((width / (decode.inSampleSize * 2)) >= width2) && ((height / (decode.inSampleSize * 2)) >= height2)) {
				decode.inSampleSize *= 2;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(src, decode);

			if (bitmap == null) {
				throw new IOException("Cannot decode " + src);
			}

			// filter true smooths the downscale. The result can be the very object passed in when
			// the sizes already match, which is why the recycle below compares them.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width2, height2, true);
			FileOutputStream stream = new FileOutputStream(dest);

			// JPEG has no alpha channel, so images with transparency go to PNG to keep it.
			Bitmap.CompressFormat format = scaled.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

			try {
				// PNG ignores the quality.
				if (!scaled.compress(format, 90, stream)) {
					throw new IOException("Cannot write " + dest);
				}
			} finally {
				// The stream is closed whether compress succeeds, fails or throws.
				stream.close();
			}

			// Recycling scaled when it is the same object as bitmap would free that bitmap twice.
			if (scaled != bitmap) {
				scaled.recycle();
			}

			bitmap.recycle();
		}
	}
}
