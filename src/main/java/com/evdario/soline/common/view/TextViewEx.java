/*
 * Remembers the text size the view had just after construction, in pixels. setScale multiplies
 * that stored base, so successive scalings never compound.
 */
package com.evdario.soline.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text size can be scaled from the size it was made with.
 */
public class TextViewEx extends TextView {

	private final float _size;

	public TextViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		_size = getTextSize();
	}

	/**
	 * 1 is the size from the layout; each call scales that size, not the last one.
	 */
	public void setScale(float scale) {
		// The unit is pixels because getTextSize returns pixels: 24 px at scale 1.5 gives 36 px.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, (_size * scale));
	}
}
