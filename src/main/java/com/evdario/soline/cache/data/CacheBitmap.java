/*
 * Wraps one decoded Bitmap and reads its size once; pixels is width times height, e.g. 1080x720
 * gives 777,600, the amount CacheImage2 counts against its budget.
 */
package com.evdario.soline.cache.data;

import android.graphics.Bitmap;

import com.evdario.soline.cache.Cache;

public class CacheBitmap implements Cache<Bitmap>
{
	private final Bitmap _data;
	private final int _width;
	private final int _height;

	/**
	 * The bitmap must be non-null.
	 */
	public CacheBitmap(Bitmap bitmap)
	{
		_data = bitmap;
		_width = bitmap.getWidth();
		_height = bitmap.getHeight();
	}

	@Override
	public Bitmap data()
	{
		return _data;
	}

	@Override
	public int pixels()
	{
		return (_width * _height);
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
