/*
 * Performs an action on the entry at this event's URI and stores the entries the server returns.
 * It connects, calls ProxyManager.action, and fetches the returned list's images synchronously. It
 * then updates and deletes matching temp entries. Flag 2 becomes the image clear option and flag 8
 * sets isOpen. A missing list ends quietly, other failures record the generic error, and change
 * listeners are notified in every case.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.App;
import com.evdario.soline.R;
import com.evdario.soline.common.packet.PacketEntry;
import com.evdario.soline.common.packet.PacketEntryList;
import com.evdario.soline.common.utility.UtilityFlag;
import com.evdario.soline.data.resolver.DataResolverTempEntry;
import com.evdario.soline.proxy.ProxyManager;

public class WorkAction extends WorkEntryGet
{
	private boolean _open;

	public WorkAction(String uri)
	{
		// Passes -1 as the line, since this event never uses the per-line entry methods.
		super(uri, -1);
	}

	public boolean isOpen()
	{
		return _open;
	}


	@Override
	protected void onExec(Context context)
	{
		try
		{
			do
			{
				if (connect() == false) throw new RuntimeException();
				String server = getServer();
				String uri = getUri();
				PacketEntry entry = ProxyManager.action(server, uri);
				int flag = entry.getFlag();
				boolean clear2 = UtilityFlag.is(flag, 2);
				_open = UtilityFlag.is(flag, 8);
				PacketEntryList list = entry.getList();
				// _open has already been set from the flag, so it stays valid even when there is
				// no list to store.
				if (list == null) throw new App.SkipException();
				getImageSync(context, list, clear2);
				DataResolverTempEntry.update(list, false);
				DataResolverTempEntry.delete(list, false);
			}
			while (false);
		}
		catch (App.SkipException e)
		{
		}
		catch (Exception e)
		{
			// If the image storage check already recorded error 2, that message is kept.
			setError(context, R.string.work_event_err_1);
		}
		finally
		{
			DataResolverTempEntry.notifyChange();
		}
	}
}
