/*
 * Stores processed images as files in the app's external files area, one file per id in a
 * directory named after the lowercased kind, and reads them back as Cache objects. init must run
 * first: it keeps the context and sets both size limits to the display's shorter side. create
 * sends a source to the bitmap writer, or to the GIF archive writer for GIFs, and removes the
 * partial file if writing fails. load probes the stored file the same way to choose the reader.
 * Every public method is static synchronized, so calls are serialized on the class.
 */
package com.evdario.soline.cache;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.os.Environment;

import com.evdario.soline.App;
import com.evdario.soline.cache.data.CacheBitmap;
import com.evdario.soline.cache.data.CacheGIF;
import com.evdario.soline.cache.file.CacheFileBitmap;
import com.evdario.soline.cache.file.CacheFileGIF;
import com.evdario.soline.common.utility.UtilityDisplay;
import com.evdario.soline.utility.UtilityLog;

import java.io.File;
import java.util.Locale;

public class CacheImage1
{
	public enum KIND
	{
		TEMP,
	}

	/**
	 * Name of the single scratch file that getTempFile returns, placed in the root of the external
	 * files directory.
	 */
	public final static String TEMP = "image";

	private static Context _context = null;
	/**
	 * Both limits hold the same value, the display's shorter side, and are passed to the file
	 * writers as bounds.
	 */
	private static int _max_width;
	private static int _max_height;

	public final static synchronized void init(Application context)
	{
		_context = context;

		int size = getMaxSize(context);

		_max_width = size;
		_max_height = size;
	}

	/**
	 * Returns true only when external storage reports mounted; any exception from the query leaves
	 * false.
	 */
	public final static synchronized boolean isStorage()
	{
		boolean rtn = false;

		try
		{
			rtn = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
		catch(Exception err)
		{
		}

		return rtn;
	}

	public final static synchronized boolean isFile(KIND kind, long id)
	{
		boolean rtn = false;

		try
		{
			File file = getFile(kind, id);

			rtn = file.isFile();
		}
		catch(Exception err)
		{
		}

		return rtn;
	}

	public final static synchronized File getTempFile()
	{
		File dir = _context.getExternalFilesDir(null);

		return new File(dir, TEMP);
	}

	/**
	 * Failures, including Throwables such as out-of-memory errors, are logged and not rethrown;
	 * the finally block then deletes the partial destination so isFile and load do not see it.
	 */
	public final static synchronized void create(KIND kind, long id, File src) throws Exception
	{
		boolean created = false;
		File file = null;

		try
		{
			file = getFile(kind, id);

			// Images that pass the bitmap probe, which rejects the GIF MIME type, go to the bitmap
			// writer; everything else is written as a GIF frame archive.
			if(CacheFileBitmap.isValid(src.toString()))
			{
				CacheFileBitmap.create(src.toString(), file.toString(), _max_width, _max_height);
			}
			else
			{
				CacheFileGIF.create(src.toString(), file.toString(), _max_width, _max_height);
			}

			created = true;
		}
		catch(Throwable err)
		{
			UtilityLog.error(err);

			System.gc();
		}
		finally
		{
			if((created == false) && (file != null))
			{
				file.delete();
			}
		}
	}

	public final static synchronized void delete(KIND kind, long id)
	{
		File file = getFile(kind, id);

		if(file.isFile())
		{
			file.delete();
		}
	}

	/**
	 * Returns true when the kind's directory is absent or every file in it was deleted; a failed
	 * delete or any other exception gives false.
	 */
	public final static synchronized boolean delete(KIND kind)
	{
		boolean rtn = false;

		try
		{
			boolean err = false;
			File dir = getDir(kind);

			if(dir.isDirectory() == false)
			{
				throw new App.SkipException();
			}

			for(File file : dir.listFiles())
			{
				if(file.delete() == false)
				{
					err = true;
				}
			}

			if(err == true)
			{
				throw new RuntimeException();
			}

			rtn = true;
		}
		catch(App.SkipException err)
		{
			rtn = true;
		}
		catch(Exception err)
		{
		}

		return rtn;
	}

	/**
	 * Returns null when no file exists for the id, or when reading fails and the error is logged.
	 */
	public final static synchronized Cache<?> load(KIND kind, long id) throws Exception
	{
		Cache<?> rtn = null;

		try
		{
			File file = getFile(kind, id);

			if(file.isFile())
			{
				String path = file.getPath();

				if(CacheFileBitmap.isValid(path))
				{
					rtn = new CacheBitmap(CacheFileBitmap.load(path));
				}
				else
				{
					rtn = new CacheGIF(CacheFileGIF.load(path));
				}
			}
		}
		catch(Throwable err)
		{
			UtilityLog.error(err);

			System.gc();
		}

		return rtn;
	}

	private final static int getMaxSize(Context context)
	{
		Point size = UtilityDisplay.getRealSize(context);

		// Shorter side of the real display, e.g. 1080x2340 gives 1080.
		return (size.x < size.y) ? size.x : size.y;
	}

	private final static File getDir(KIND kind)
	{
		// TEMP maps to a directory named temp; Locale.US keeps the lowercasing independent of the
		// device locale.
		String name = kind.name().toLowerCase(Locale.US);

		return _context.getExternalFilesDir(name);
	}

	private final static File getFile(KIND kind, long id)
	{
		File dir = getDir(kind);
		String name = String.valueOf(id);

		// The id is the file name, e.g. id 42 under TEMP becomes temp/42.
		return new File(dir, name);
	}
}
