/*
 * Tool-button frame holding one image, styled through the commonToolButton theme attribute. The
 * image can be set from a resource id or a drawable, and clickability follows whether a click
 * listener is set.
 */
package com.evdario.soline.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evdario.soline.R;

public class IconInfo extends FrameLayout {
	
	private final ImageView _view_icon;

	public IconInfo(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.commonToolButton);
		LayoutInflater.from(context).inflate(R.layout.icon_info, this, true);
		
		_view_icon = (ImageView)findViewById(R.id.icon);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		super.setOnClickListener(listener);
		// Clickable and focusable follow the listener, so passing null also removes click and
		// focus.
		setClickable(listener != null);
		setFocusable(listener != null);
	}
	
	public void setIcon(int icon) {
		_view_icon.setImageResource(icon);
	}
	
	public void setIcon(Drawable icon) {
		_view_icon.setImageDrawable(icon);
	}
}
