/*
 * Shows a themed placeholder while an image loads, then swaps in the cached image. start() binds
 * the host view and checks CacheImage2 by URI. On a hit it shows the image at level LOADED at
 * once; on a miss it shows the placeholder at LOADING and requests a load keyed by this object's
 * hash code. onCacheLoaded() then cross-fades from placeholder to image, or keeps the placeholder
 * if the entry is still absent. stop() detaches the view and cancels the request under that same
 * key.
 */
package com.evdario.soline.view.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;

import com.evdario.soline.cache.Cache;
import com.evdario.soline.cache.CacheImage1;
import com.evdario.soline.cache.CacheImage2;
import com.evdario.soline.cache.CacheLoader;
import com.evdario.soline.cache.data.CacheBitmap;
import com.evdario.soline.cache.data.CacheGIF;
import com.evdario.soline.cache.loader.CacheLoadImage;

public class DrawableCache extends LevelListDrawable implements CacheLoader.OnListener
{
    /**
     * Level values: the placeholder is shown while a load is pending, the final drawable
     * afterwards.
     */
    private static final int LOADING = 0;
    private static final int LOADED = 1;

    private final Context _context;
    /**
     * Theme attribute id, resolved against the context's theme into the placeholder drawable.
     */
    private final int _mute;
    private final String _uri;

    /**
     * Null before start() and after stop(); it lets bounds changes reach the view's layout.
     */
    private View _view;

// Constructor
    public DrawableCache(Context context, String uri, int mute)
    {
	_context = context;
	_uri = uri;
	_mute = mute;
    }

// super - LevelListDrawable
    @Override
    protected void onBoundsChange(Rect bounds)
    {
	super.onBoundsChange(bounds);

	// setSize() can widen zero bounds after an image arrives, so the view is invalidated and
	// re-laid out to fit; failures here are ignored.
	try {
	    if (_view != null) {
		_view.invalidate();
		_view.requestLayout();
	    }
	}
	catch (Exception ex) {
	}
    }

// Interface - CacheLoader.OnListener
    @Override public void
    onCacheLoaded(CacheLoader.Loader loader)
    {
	try {
	    // The image is read back from the cache by URI rather than taken from the loader result.
	    final Cache<?> data = CacheImage2.get(_uri);
	    if (data != null) {
		final Drawable mute = getDrawable(_context, _mute);
		final Drawable image = getDrawable(_context, data);
		final Drawable trans = getTransition(_context, mute, image);
		setImage(LOADED, this, trans);
		setSize(this, data.width(), data.height());
	    }
	    else {
		// With no cache entry the placeholder is put at LOADED, so the level still moves past
		// LOADING.
		setImage(LOADED, this, getDrawable(_context, _mute));
	    }

	    setVisible(true);
	    // Redraws through the callback view set in start().
	    invalidateSelf();
	}
	catch (Exception ex) {
	}
    }

    public void
    start(android.view.View view, CacheImage1.KIND kind)
    {
	_view = view;
	// Without this callback, invalidateSelf() and the transition's redraws would reach no view.
	setCallback(view);

	final Cache<?> data = CacheImage2.get(_uri);
	if (data != null) {
	    setImage(LOADED, this, getDrawable(_context, data));
	    setSize(this, data.width(), data.height());
	}
	else {
	    setImage(LOADING, this, getDrawable(_context, _mute));
	    // The hash code keys the request; stop() cancels with the same key.
	    CacheLoader.request(hashCode(), new CacheLoadImage(kind, _uri), this);
	}

	setVisible(true);
    }

    public void
    stop()
    {
	_view = null;
	setVisible(false);
	CacheLoader.cancel(hashCode());
    }

// public
    public void
    setVisible(boolean enable)
    {
	// The restart flag is true only when showing, so animated children such as DrawableGIF can
	// restart.
	if (enable == true) {
	    super.setVisible(true, true);
	}
	else {
	    super.setVisible(false, false);
	}
    }

// private
    private static final void
    setImage(int level, LevelListDrawable holder, Drawable drawable)
    {
	// The range [level, level] matches only that exact level; setLevel() then selects it.
	holder.addLevel(level, level, drawable);
	holder.setLevel(level);
    }

    private static final void
    setSize(Drawable drawable, int width, int height)
    {
	// Only empty dimensions are filled: bounds (0,0,0,0) with a 200x100 image become
	// (0,0,200,100), while bounds already set by layout are kept.
	Rect rect = drawable.copyBounds();

	if (rect.right == rect.left) {
	    rect.right = rect.left + width;
	}
	if (rect.bottom == rect.top) {
	    rect.bottom = rect.top + height;
	}

	drawable.setBounds(rect);
    }

    private static final Drawable
    getTransition(Context context, Drawable from, Drawable to)
    {
	// The duration is the system short animation time, with cross-fade so the placeholder fades
	// out as the image fades in.
	final int time = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	final TransitionDrawable trans = new TransitionDrawable(new Drawable[]{from, to});
	trans.setCrossFadeEnabled(true);
	trans.startTransition(time);
	return trans;
    }

    private static final Drawable
    getDrawable(Context context, Cache<?> data)
    {
	// Any other Cache subtype yields null.
	Drawable rtn = null;
	if (data instanceof CacheBitmap) {
	    rtn = new DrawableBitmap(context, (CacheBitmap)data);
	}
	else if (data instanceof CacheGIF) {
	    rtn = new DrawableGIF(context, (CacheGIF)data);
	}
	return rtn;
    }

    private static final Drawable
    getDrawable(Context context, int attr)
    {
	TypedArray typed = null;
	try {
	    // The TypedArray is recycled in finally, even if getDrawable() throws.
	    typed = context.obtainStyledAttributes(new int[]{ attr });
	    return typed.getDrawable(0);
	}
	finally {
	    if (typed != null) {
		typed.recycle();
	    }
	}
    }
}
