/*
 * Opens a line and records its header flag. After connecting and resetting entry state, it loads
 * the line header into the temp header store once and copies the stored header flag into _flag for
 * getFlag. It then does a full entry fetch when none are stored, or a fetch from the newest stored
 * sequence, and updates news markers. Failures record the generic error, and _flag stays 0 if they
 * occur before getData.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketLine;
import com.evdario.soline.data.resolver.DataResolverTempHeader;
import com.evdario.soline.proxy.ProxyManager;

public class WorkEntryOpen extends WorkEntryGet
{
	private int _flag;

	public WorkEntryOpen(String uri, long line)
	{
		super(uri, line);
		_flag = 0;
	}

	public int getFlag()
	{
		return _flag;
	}


	@Override
	protected void onExec(Context context)
	{
		try
		{
			do
			{
				if (connect() == false) throw new RuntimeException();
				clearEntryState();
				getHeader();
				getData();
				int count = getEntryCount();
				if (count <= 0)
				{
					getEntry(context);
				}
				else
				{
					getEntryLast(context);
				}
				clearNews(context);
			}
			while (false);
		}
		catch (Exception e)
		{
			setError(context, R.string.work_event_err_1);
		}
	}


	protected void getHeader() throws Exception
	{
		try
		{
			do
			{
				String server = getServer();
				String uri = getUri();
				long line = getLine();
				// A header already stored for the line is kept, and the skip also avoids the 200
				// ms pause.
				if (DataResolverTempHeader.getCount(line) > 0 ) throw new App.SkipException();
				PacketLine data = ProxyManager.getLine(server, uri);
				DataResolverTempHeader.insert(line, data);
				sleep(200);
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
	}

	protected void getData() throws Exception
	{
		long line = getLine();
		// Read after getHeader, so a header inserted just now is included.
		_flag = DataResolverTempHeader.getFlag(line);
	}
}
