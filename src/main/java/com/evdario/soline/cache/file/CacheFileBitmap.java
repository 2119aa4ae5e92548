/*
 * Writes, probes and reads still images for the file cache. isValid returns true only when
 * UtilityImage.getOptions succeeds and the MIME type it reports is not GIF; any exception gives
 * false. create delegates to UtilityImage.move with the bounds, and load decodes with
 * BitmapFactory.
 */
package com.evdario.soline.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdario.soline.common.utility.UtilityImage;

public class CacheFileBitmap
{
	public final static boolean isValid(String file)
	{
		boolean rtn = false;

		try
		{
			UtilityImage.Options options = UtilityImage.getOptions(file);

			if(CacheFileGIF.MIME.equals(options.outMimeType) == true)
			{
				throw new RuntimeException();
			}

			rtn = true;
		}
		catch(Exception err)
		{
		}

		return rtn;
	}

	public final static void create(String file, String dest, int maxw, int maxh) throws Exception
	{
		UtilityImage.move(file, dest, maxw, maxh);
	}

	public final static Bitmap load(String file) throws Exception
	{
		return BitmapFactory.decodeFile(file);
	}
}
