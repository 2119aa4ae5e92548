/*
 * Loader task that maps its URI to an id through DataResolverCacheTemp, loads the entry of the
 * given kind with CacheImage1, and stores any non-null result in CacheImage2 under the same URI.
 */
package com.evdario.soline.cache.loader;

import android.content.Context;
import android.text.TextUtils;

import com.evdario.soline.cache.Cache;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.cache.CacheImage2;
import com.evdario.soline.cache.CacheLoader;
import com.evdario.soline.data.resolver.DataResolverCacheTemp;

public class CacheLoadImage
		implements CacheLoader.Loader
{

	private final CacheImage1.KIND _kind;
	private final String _uri;

	public CacheLoadImage( CacheImage1.KIND kind, String uri )
	{
		_kind = kind;
		_uri = uri;
	}

	public void onExec( Context context )
	{
		try {
			if ( TextUtils.isEmpty( _uri ) ) {
				// Thrown only to reach the empty catch below, so a null or empty URI ends the task
				// before either cache is touched.
				throw new RuntimeException();
			}
			long id = DataResolverCacheTemp.getId( _uri );
			Cache<?> data = CacheImage1.load( _kind, id );
			if ( data != null ) {
				CacheImage2.set( _uri, data );
			}
		} catch ( Exception e ) {
		}
	}
}
