/*
 * Keeps decoded Cache objects in memory by URI, with their total pixel count limited to a budget
 * that init sets from the display. set replaces any earlier entry for the URI, then evicts the
 * oldest insertions until the new entry fits; get does not change that order. _map, _list and
 * _size must stay consistent, and normal clears everything if they drift.
 */
package com.evdario.soline.cache;

import android.app.Application;
import android.graphics.Point;

import com.evdario.soline.common.utility.UtilityDisplay;

import java.util.ArrayList;
import java.util.HashMap;

public class CacheImage2
{
	private static final HashMap<String, Cache<?>> _map = new HashMap<>();
	/**
	 * URIs in insertion order; the head is evicted first.
	 */
	private static final ArrayList<String> _list = new ArrayList<String>();

	private static long _max;
	private static long _size;

	public final static synchronized void init(Application context)
	{
		Point size = UtilityDisplay.getRealSize(context);

		// Budget in pixels, three display areas: 1080x2340 gives 7,581,600.
		_max = (size.x * size.y) * 3;
	}

	public final static synchronized void set(String uri, Cache<?> data)
	{
		long size = getSize(data);

		// Dropping the old entry first keeps _size from counting the URI twice; then room is made
		// for the new size.
		release(uri);
		release(size);

		_map.put(uri, data);
		_list.add(uri);

		_size += size;
	}

	public final static synchronized Cache<?> get(String uri)
	{
		Cache<?> data = _map.get(uri);

		return data;
	}

	public final static synchronized void delete(String uri)
	{
		release(uri);
	}

	public final static synchronized void clear()
	{
		release();
	}

	private final static long getSize(Cache<?> data)
	{
		long size = 0;

		if(data != null)
		{
			size = data.pixels();
		}

		return size;
	}

	private final static void release(String uri)
	{
		Cache<?> data = _map.remove(uri);

		_list.remove(uri);
		_size -= getSize(data);

		normal();
	}

	private final static void release(long size)
	{
		// Evicts from the head until the new entry fits. If the list empties, the loop stops, so
		// an entry larger than the budget is still stored, alone.
		while((_size + size) > _max)
		{
			if(_list.isEmpty() == true)
			{
				break;
			}

			String uri = _list.remove(0);

			Cache<?> data = _map.remove(uri);

			_size -= getSize(data);
		}

		normal();
	}

	private final static void release()
	{
		_map.clear();
		_list.clear();

		_size = 0;
	}

	/**
	 * If the map and list sizes differ or _size went negative, the cache is cleared rather than
	 * repaired.
	 */
	private final static void normal()
	{
		boolean invalid = false;

		if(_map.size() != _list.size())
		{
			invalid = true;
		}

		if(_size < 0)
		{
			invalid = true;
		}

		if(invalid == true)
		{
			release();
		}
	}
}
