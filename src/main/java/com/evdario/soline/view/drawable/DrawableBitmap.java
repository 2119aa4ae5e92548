/*
 * Wraps the bitmap held by a cache entry as a BitmapDrawable, scaled by the context's resources.
 */
package com.evdario.soline.view.drawable;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.evdario.soline.cache.data.CacheBitmap;

public class DrawableBitmap extends BitmapDrawable
{
// Constructor
    public DrawableBitmap(Context context, CacheBitmap data)
    {
	super(context.getResources(), data.data());
    }
}
