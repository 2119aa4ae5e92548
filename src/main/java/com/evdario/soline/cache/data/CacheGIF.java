/*
 * Holds decoded GIF frames with their delays. Width and height come from the first frame, so the
 * list must not be empty, and pixels counts every frame, e.g. 10 frames of 270x216 give 583,200.
 */
package com.evdario.soline.cache.data;

import android.graphics.Bitmap;

import com.evdario.soline.cache.Cache;

import java.util.ArrayList;

public class CacheGIF implements Cache<ArrayList<CacheGIF.Frame>>
{
	/**
	 * One frame image and the delay read for it from the archive's JSON.
	 */
	public static final class Frame
	{
		public Bitmap bitmap;
		public int delay;
	}

	private final ArrayList<Frame> _data;
	private final int _width;
	private final int _height;
	private final int _pixels;

	public CacheGIF(ArrayList<Frame> data)
	{
		Bitmap bitmap = data.get(0).bitmap;

		_data = data;
		_width = bitmap.getWidth();
		_height = bitmap.getHeight();
		_pixels = (_width * _height) * data.size();
	}

	@Override
	public ArrayList<Frame> data()
	{
		return _data;
	}

	@Override
	public int pixels()
	{
		return _pixels;
	}

	@Override
	public int width()
	{
		return _width;
	}

	@Override
	public int height()
	{
		return _height;
	}
}
