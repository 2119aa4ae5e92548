/*
 * Empties the temporary entry, header, line and cache tables, the temp image cache and the second
 * image cache, then clears proxy state for active servers. The steps run in order, and the first
 * exception stops the rest and records the generic error.
 */
package com.evdario.soline.work.event;

import android.content.Context;

import com.evdario.soline.R;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.cache.CacheImage2;
import com.evdario.soline.data.resolver.DataResolverCacheTemp;
import com.evdario.soline.data.resolver.DataResolverTempEntry;
import com.evdario.soline.data.resolver.DataResolverTempHeader;
import com.evdario.soline.data.resolver.DataResolverTempLine;
import com.evdario.soline.proxy.ProxyManager;
import com.evdario.soline.work.WorkEvent;

public class WorkTempClear extends WorkEvent
{
	@Override
	protected void onExec(Context context)
	{
		try {
			DataResolverTempEntry.delete();
			DataResolverTempHeader.delete();
			DataResolverTempLine.delete();
			DataResolverCacheTemp.delete();
			CacheImage1.delete(CacheImage1.KIND.TEMP);
			CacheImage2.clear();
			// Servers that are not active are left untouched.
			for (String server: ProxyManager.getServer()) {
				if (ProxyManager.isActive(server)) {
					ProxyManager.clear(server);
				}
			}
		}

		catch (Exception e) {
			setError(context, R.string.work_event_err_1);
		}
	}
}
