/*
 * Expandable list that can draw its group indicator at the right edge instead of the left. The
 * constructor reads two values once: a custom alignment attribute and the theme's left item
 * padding, which serves as the indicator width. On every size change, when the alignment is RIGHT,
 * the indicator is placed in the last that-many pixels of the new width. LEFT leaves the
 * framework's default bounds untouched.
 */
package com.evdario.soline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.evdario.soline.R;
import com.evdario.soline.utility.UtilityLog;

public class ExpandableListViewEx extends ExpandableListView {

	private enum ALIGN {
		LEFT,
		RIGHT
	};

	private final ALIGN _indicator_align;
	private final int _indicator_width;

	public ExpandableListViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		_indicator_align = getIndicatorAlign(context, attrs);
		_indicator_width = getIndicatorWidth(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		try {
			if (_indicator_align == ALIGN.RIGHT) {
				// Example: a width of 480 and an indicator width of 48 give bounds 432..480.
				setIndicatorBounds(this, w - _indicator_width, w);
			}
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

	@SuppressLint("NewApi")
	private static final void setIndicatorBounds(ExpandableListView view, int left, int right) {
		// Below API 18 absolute left/right bounds are set. From API 18 on, the start/end-relative
		// setter takes the same values.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			view.setIndicatorBounds(left, right);
		} else {
			view.setIndicatorBoundsRelative(left, right);
		}
	}

	private static final ALIGN getIndicatorAlign(Context context, AttributeSet attrs) {
		ALIGN rtn = ALIGN.LEFT;
		TypedArray typed = null;
		try {
			typed = context.obtainStyledAttributes(attrs, new int[] {R.attr.indicatorAlign});
			// The attribute value indexes ALIGN by ordinal, so 0 is LEFT and 1 is RIGHT. An absent
			// attribute reads 0, and an out-of-range value throws and is swallowed, so both leave
			// LEFT.
			int value = typed.getInt(0, 0);
			rtn = ALIGN.values()[value];
		} catch (Exception e) {
			//NOP
		} finally {
			// Recycling in finally hands the TypedArray back even when reading it throws.
			if (typed != null) typed.recycle();
		}
		return rtn;
	}

	private static final int getIndicatorWidth(Context context, AttributeSet attrs) {
		int rtn = 0;
		TypedArray typed = null;
		try {
			typed = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.expandableListPreferredItemPaddingLeft});
			// When the padding is missing the width is 0, and right alignment then gives the empty
			// bounds w..w.
			rtn = typed.getDimensionPixelSize(0, 0);
		} catch (Exception e) {
			//NOP
		} finally {
			if (typed != null) typed.recycle();
		}
		return rtn;
	}
}
