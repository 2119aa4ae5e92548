/*
 * Image view showing a server's icon. While disabled, the icon is tinted with a colour taken from
 * the disableFilter attribute.
 */
package com.evdario.soline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evdario.soline.R;
import com.evdario.soline.proxy.ProxyManager;

public class IconServer extends ImageView {
	
	private final int _filter;

	public IconServer(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		int[] attr = new int[] {
			R.attr.disableFilter
		};
		
		TypedArray typed = context.obtainStyledAttributes(attrs, attr);
		
		// When the attribute is absent the colour is 0 (fully transparent).
		_filter = typed.getColor(0, 0);
		
		typed.recycle();
	}
	
	public void set(String server) {
		Drawable drawable = null;
		try {
			// Variant 1 of the server's drawable. A failed lookup is swallowed and falls through
			// to the unknown-icon fallback.
			drawable = ProxyManager.getDrawable(server, getContext(), 1);
		} catch (Exception e) {
			//NOP
		}
		
		if (drawable != null) {
			setImageDrawable(drawable);
		} else {
			setImageResource(R.drawable.icon_unknown_1);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (enabled) {
			clearColorFilter();
		} else {
			// SRC_ATOP paints the filter colour only over the image's non-transparent pixels,
			// keeping the icon's shape.
			setColorFilter(_filter, PorterDuff.Mode.SRC_ATOP);
		}
	}
}
