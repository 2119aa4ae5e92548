/*
 * Base for work that fetches one line's entries from a server and mirrors them into the temp entry
 * store under _line. The fetch methods share one pattern. Each requests a packet, in the relative
 * ones anchored on the newest or oldest stored sequence. It then reads the packet's flags, queues
 * image downloads, clears stored entries when told to, inserts the list as LATEST or NORMAL, and
 * always notifies change listeners. Subclasses call these from onExec after connecting. clearNews
 * then writes the newest stored sequence and time back to the line records.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketEntryItem;
import com.evdario.soline.common.packet.PacketEntryList;
import com.evdario.soline.common.packet.PacketImageList;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.data.DataTemp;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.data.resolver.DataResolverTempEntry;
import com.evdario.soline.data.resolver.DataResolverWatchLine;
import com.evdario.soline.download.DownloadClient;
import com.evdario.soline.download.event.DownloadTempImage;
import com.evdario.soline.download.event.DownloadTempNotify;
import com.evdario.soline.proxy.ProxyManager;

abstract public class WorkEntryGet extends WorkServer
{
	/**
	 * Key into the temp entry store; WorkAction passes -1.
	 */
	private final long _line;

	public WorkEntryGet(String uri, long line)
	{
		super(uri);
		_line = line;
	}

	public long getLine()
	{
		return _line;
	}


	protected void getEntry(Context context) throws Exception
	{
		try
		{
			do
			{
				String server = getServer();
				String uri = getUri();
				PacketEntry entry = ProxyManager.getEntry(server, uri);
				int flag = entry.getFlag();
				// Flag 2 is handed on as the image clear option, and flag 4 marks the inserted
				// entries LATEST instead of NORMAL.
				boolean clear2 = UtilityFlag.is(flag, 2);
				boolean latest = UtilityFlag.is(flag, 4);
				PacketEntryList list = entry.getList();
				// A packet without a list leaves the store unchanged, but notifyChange still runs
				// in finally; other exceptions reach the caller after it.
				if (list == null) throw new App.SkipException();
				int state = (latest ? DataTemp.Entry.STATE.LATEST : DataTemp.Entry.STATE.NORMAL);
				getImageAsync(context, list, clear2);
				// The full fetch always deletes the line's stored entries before inserting,
				// whereas the relative fetches delete only when flag 1 is set.
				DataResolverTempEntry.delete(_line, false);
				DataResolverTempEntry.insert(_line, state, list, false);
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
		finally
		{
			DataResolverTempEntry.notifyChange();
		}
	}


	protected void getEntryLast(Context context) throws Exception
	{
		try
		{
			do
			{
				String server = getServer();
				String uri = getUri();
				long sequence = DataResolverTempEntry.getLatestSequence(_line);
				// A -1 sequence skips the request, leaving the store as it is.
				if (sequence == -1) throw new App.SkipException();
				PacketEntry entry = ProxyManager.getEntryLast(server, uri, sequence);
				int flag = entry.getFlag();
				boolean clear1 = UtilityFlag.is(flag, 1);
				boolean clear2 = UtilityFlag.is(flag, 2);
				boolean latest = UtilityFlag.is(flag, 4);
				PacketEntryList list = entry.getList();
				if (list == null) throw new App.SkipException();
				int state = (latest ? DataTemp.Entry.STATE.LATEST : DataTemp.Entry.STATE.NORMAL);
				getImageAsync(context, list, clear2);
				// With flag 1 set the returned list replaces the stored entries; otherwise it is
				// inserted alongside them.
				if (clear1) DataResolverTempEntry.delete(_line, false);
				DataResolverTempEntry.insert(_line, state, list, false);
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
		finally
		{
			DataResolverTempEntry.notifyChange();
		}
	}


	protected void getEntryNext(Context context) throws Exception
	{
		try
		{
			do
			{
				String server = getServer();
				String uri = getUri();
				long sequence = DataResolverTempEntry.getLatestSequence(_line);
				if (sequence == -1) throw new App.SkipException();
				PacketEntry entry = ProxyManager.getEntryNext(server, uri, sequence);
				int flag = entry.getFlag();
				boolean clear1 = UtilityFlag.is(flag, 1);
				boolean clear2 = UtilityFlag.is(flag, 2);
				boolean latest = UtilityFlag.is(flag, 4);
				PacketEntryList list = entry.getList();
				if (list == null) throw new App.SkipException();
				int state = (latest ? DataTemp.Entry.STATE.LATEST : DataTemp.Entry.STATE.NORMAL);
				getImageAsync(context, list, clear2);
				if (clear1) DataResolverTempEntry.delete(_line, false);
				DataResolverTempEntry.insert(_line, state, list, false);
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
		finally
		{
			DataResolverTempEntry.notifyChange();
		}
	}


	protected void getEntryPrev(Context context) throws Exception
	{
		try
		{
			do
			{
				String server = getServer();
				String uri = getUri();
				// Paging backwards anchors on the oldest stored sequence, while getEntryLast and
				// getEntryNext anchor on the latest.
				long sequence = DataResolverTempEntry.getOldestSequence(_line);
				if (sequence == -1) throw new App.SkipException();
				PacketEntry entry = ProxyManager.getEntryPrev(server, uri, sequence);
				int flag = entry.getFlag();
				boolean clear1 = UtilityFlag.is(flag, 1);
				boolean clear2 = UtilityFlag.is(flag, 2);
				boolean latest = UtilityFlag.is(flag, 4);
				PacketEntryList list = entry.getList();
				if (list == null) throw new App.SkipException();
				int state = (latest ? DataTemp.Entry.STATE.LATEST : DataTemp.Entry.STATE.NORMAL);
				getImageAsync(context, list, clear2);
				if (clear1) DataResolverTempEntry.delete(_line, false);
				DataResolverTempEntry.insert(_line, state, list, false);
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
		finally
		{
			DataResolverTempEntry.notifyChange();
		}
	}


	protected int getEntryCount()
	{
		return DataResolverTempEntry.getCount(_line);
	}


	protected void clearEntryState()
	{
		// Resets the line's stored entry state to NORMAL, so a LATEST mark lasts only until the
		// next fetch of that line.
		DataResolverTempEntry.setState(_line, DataTemp.Entry.STATE.NORMAL, true);
	}


	protected void getImageAsync(Context context, PacketEntryList list, boolean clear) throws Exception
	{
		// Without image storage, error 2 is recorded before throwing, and setError keeps it over
		// the generic error set by the caller's catch.
		if (CacheImage1.isStorage() == false)
		{
			setError(context, R.string.work_event_err_2);
			throw new RuntimeException();
		}
		String server = getServer();
		for (int i = 0; i < list.length(); i++)
		{
			PacketEntryItem item = list.getItem(i);
			PacketImageList images = item.getImages();
			if (images == null) continue;
			for (int j = 0; j < images.length(); j++)
			{
				// One download request per image URI, with a single DownloadTempNotify queued
				// after all of them.
				DownloadClient.request(new DownloadTempImage(server, images.getUri(j), clear));
			}
		}
		DownloadClient.request(new DownloadTempNotify());
	}


	protected void getImageSync(Context context, PacketEntryList list, boolean clear) throws Exception
	{
		if (CacheImage1.isStorage() == false)
		{
			setError(context, R.string.work_event_err_2);
			throw new RuntimeException();
		}
		String server = getServer();
		for (int i = 0; i < list.length(); i++)
		{
			PacketEntryItem item = list.getItem(i);
			PacketImageList images = item.getImages();
			if (images == null) continue;
			for (int j = 0; j < images.length(); j++)
			{
				// Unlike getImageAsync, each image is fetched on the calling work thread, and no
				// notify request is queued.
				DownloadTempImage.getImage(context, server, images.getUri(j), clear);
			}
		}
	}


	protected void clearNews(Context context)
	{
		String uri = getUri();
		// Read after the fetch, so the newest stored sequence and time include any entries just
		// inserted.
		long sequence = DataResolverTempEntry.getLatestSequence(_line);
		long time = DataResolverTempEntry.getLatestTime(_line);
		// The main line's news value is reset to 0, while the watch line records the latest
		// sequence and time.
		DataResolverMainLine.setNews(uri, 0, true);
		DataResolverWatchLine.setNews(uri, sequence, time, true);
	}
}
