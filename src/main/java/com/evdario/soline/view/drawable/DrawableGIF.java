/*
 * Plays a cached GIF's frames as a looping animation, each frame shown for its stored delay.
 */
package com.evdario.soline.view.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.evdario.soline.cache.data.CacheGIF;

import java.util.ArrayList;

public class DrawableGIF extends AnimationDrawable
{
// Constructor
    public DrawableGIF(Context context, CacheGIF data)
    {
	final Resources res = context.getResources();
	final ArrayList<CacheGIF.Frame> frames = data.data();

	for (CacheGIF.Frame item : frames) {
	    addFrame(new BitmapDrawable(res, item.bitmap), item.delay);
	}

	setOneShot(false);
    }

// super - AnimationDrawable
    @Override
    public boolean
    setVisible(boolean visible, boolean restart)
    {
	// The restart flag is ignored and the super method is not called; stopping first restarts a
	// running animation on show and leaves it stopped on hide.
	stop();
	if (visible == true) {
	    start();
	}
	return true;
    }
}
