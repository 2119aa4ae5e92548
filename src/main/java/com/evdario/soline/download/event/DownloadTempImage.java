/*
 * Downloads the image for a temp cache entry through ProxyManager into a scratch file and stores
 * it in CacheImage1 under the TEMP kind, keyed by the id that DataResolverCacheTemp gives for the
 * uri. When clear is set, both cached copies are deleted first so the image is fetched again.
 * Otherwise an existing TEMP file ends the work early. Every failure is swallowed, and the scratch
 * file is deleted on every path.
 */
package com.evdario.soline.download.event;

import android.content.Context;

import com.evdario.soline.App;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.cache.CacheImage2;
import com.evdario.soline.data.resolver.DataResolverCacheTemp;
import com.evdario.soline.download.DownloadEvent;
import com.evdario.soline.proxy.ProxyManager;

import java.io.File;

public class DownloadTempImage extends DownloadEvent {

	private final String _server;
	private final String _url;
	private final boolean _clear;

	public DownloadTempImage(String server, String url, boolean clear) {
		_server = server;
		_url = url;
		_clear = clear;
	}

	@Override
	protected void onExec(Context context) {
		try {
			getImage(context, _server, _url, _clear);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs in the calling thread when called directly, and onExec uses it the same way on the
	 * download thread.
	 */
	public static final void getImage(Context context, String server, String uri, boolean clear) {
		File temp = null;
		try {
			long image = DataResolverCacheTemp.getId(uri);

			if (clear) {
				CacheImage1.delete(CacheImage1.KIND.TEMP, image);
				CacheImage2.delete(uri);
			}

			if (CacheImage1.isFile(CacheImage1.KIND.TEMP, image))
				throw new App.SkipException();

			temp = CacheImage1.getTempFile();
			if (!ProxyManager.download(server, uri, temp.toString()))
				throw new RuntimeException();

			// The scratch file is deleted in finally right after this, so only what create has
			// stored remains.
			CacheImage1.create(CacheImage1.KIND.TEMP, image, temp);
			// Goes through the throttled notifier, so a burst of finished images produces few
			// refreshes.
			DownloadTempNotify.notifyChange();
		} catch (App.SkipException e) {
		} catch (Exception e) {
		} finally {
			if (temp != null)
				temp.delete();
		}

	}

}
