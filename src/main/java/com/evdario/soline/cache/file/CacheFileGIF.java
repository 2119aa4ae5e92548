/*
 * Turns a GIF into a zip archive of scaled PNG frames plus a JSON entry of delays, and reads it
 * back as CacheGIF frames. create reads the source size, scales frames to fit a quarter of the
 * bounds, and runs a GifDecoder subclass. For each frame, the decoder writes a numbered zip entry
 * and appends its delay to a shared JSONArray, stopping once a pixel budget is used up. The JSON
 * is stored last as the data entry. load decodes every other entry in archive order and pairs
 * frames with delays by index.
 */
package com.evdario.soline.cache.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdario.soline.App;
import com.evdario.soline.cache.data.CacheGIF;
import com.evdario.soline.common.utility.UtilityImage;
import com.evdario.soline.utility.UtilityLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class CacheFileGIF
{
	public final static String MIME = "image/gif";

	private final static class ENTRY
	{
		public final static String DATA = "data";
	}

	private final static class DATA
	{
		public final static String DELAY = "delay";
	}

	public final static void create(String file, String dest, int maxw, int maxh) throws Exception
	{
		ZipOutputStream zos = null;

		try
		{
			UtilityImage.Options options = UtilityImage.getOptions(file);
			// Target frame size: with 1080x1080 bounds and a 500x400 source, scale is 0.54, giving
			// 270x216.
			float scale = getScale(options.outWidth, options.outHeight, maxw, maxh);
			int width = getSize(options.outWidth, scale);
			int height = getSize(options.outHeight, scale);
			long max = getMax(maxw, maxh);
			ZipEntry entry;

			zos = new ZipOutputStream(new FileOutputStream(dest));

			JSONArray data = new JSONArray();
			Decoder decoder =new  Decoder(zos, data, width, height, max);

			// Frames are written to the archive during this call, so the data entry comes after
			// all frame entries.
			decoder.read(new FileInputStream(file));

			entry = new ZipEntry(ENTRY.DATA);

			zos.putNextEntry(entry);

			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(zos));

			bw.write(data.toString());
			// The writer is flushed but not closed; closing it would close zos before closeEntry
			// and the finally block.
			bw.flush();

			zos.closeEntry();
		}
		finally
		{
			if(zos != null)
			{
				zos.flush();
				zos.close();
			}
		}
	}

	public final static ArrayList<CacheGIF.Frame> load(String file) throws Exception
	{
		ArrayList<CacheGIF.Frame> frames = new ArrayList<>();
		ZipInputStream zis = null;

		try
		{
			zis = new ZipInputStream(new FileInputStream(file));
			JSONArray data = null;
			ArrayList<Bitmap> bitmaps = new ArrayList<>();

			while(true)
			{
				ZipEntry entry = zis.getNextEntry();

				if(entry == null)
				{
					break;
				}

				String name = entry.getName();

				if(ENTRY.DATA.equals(name))
				{
					BufferedReader br = new BufferedReader(new InputStreamReader(zis));

					// The JSON was written without line breaks, so one readLine reads all of it.
					data = new JSONArray(br.readLine());
				}
				else
				{
					// Frame entries are decoded in archive order; their names are not used for
					// pairing.
					bitmaps.add(BitmapFactory.decodeStream(zis));
				}

				zis.closeEntry();
			}

			// Stops at the shorter of the delay and bitmap lists, so extra entries on either side
			// are dropped.
			for(int i = 0; i < data.length(); i++)
			{
				if(i >= bitmaps.size())
				{
					break;
				}

				JSONObject item = data.getJSONObject(i);
				Bitmap bitmap = bitmaps.get(i);
				CacheGIF.Frame frame = new CacheGIF.Frame();

				frame.bitmap = bitmap;
				frame.delay = item.getInt(DATA.DELAY);

				frames.add(frame);
			}
		}
		finally
		{
			if(zis != null)
			{
				zis.close();
			}
		}

		return frames;
	}

	/**
	 * Fits within a quarter of the bounds and never enlarges: scale is capped at 1, e.g. a 100x100
	 * source with 1080 bounds stays 100x100.
	 */
	private final static float getScale(float width, float height, float maxw, float maxh)
	{
		float sw = (maxw / 4);
		float sh = (maxh / 4);
		float scale;

		sw /= width;
		sh /= height;
		scale = (sw < sh) ? sw : sh;
		scale = (scale > 1) ? 1 : scale;

		return scale;
	}

	private final static int getSize(float value, float scale)
	{
		return (int) (value * scale);
	}

	private final static long getMax(int maxw, int maxh)
	{
		// Pixel budget across all frames, e.g. 1080x1080 bounds give 583,200.
		return ((maxw * maxh) / 2);
	}

	private final static class Decoder extends GifDecoder
	{
		private final ZipOutputStream _stream;
		private final JSONArray _data;
		private final int _width;
		private final int _height;
		private final long _max;

		private long _size;
		private int _count;

		public Decoder(ZipOutputStream stream, JSONArray data, int width, int height, long max)
		{
			_stream = stream;
			_data = data;
			_width = width;
			_height = height;
			_max = max;
		}

		@Override
		protected boolean onFrame(Bitmap bitmap, int delay)
		{
			boolean rtn = false;

			try
			{
				// Each frame costs width times height: at 270x216, or 58,320 pixels, ten frames
				// reach exactly 583,200 and the eleventh is skipped.
				long size = (_width * _height);

				if((_size + size) > _max)
				{
					throw new App.SkipException();
				}

				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, _width, _height, true);

				// Entries are named 1, 2, 3 and so on in write order.
				String name = String.valueOf(_count + 1);
				ZipEntry entry = new ZipEntry(name);

				_stream.putNextEntry(entry);

				scaled.compress(Bitmap.CompressFormat.PNG, 100, _stream);

				_stream.closeEntry();

				JSONObject item = new JSONObject();

				item.put(DATA.DELAY, delay);
				_data.put(item);

				_size += size;
				_count++;
				rtn = true;
			}
			catch(App.SkipException err)
			{
			}
			catch(Exception err)
			{
				UtilityLog.error(err);
			}

			// True only when the frame was written; a skipped or failed frame returns false.
			return rtn;
		}
	}
}
