/*
 * Nests a HorizontalScrollView inside this vertical ScrollView so that one content view scrolls
 * both ways. ScrollView accepts only one child, and that child is the inner panel, so content has
 * to go through setContentView.
 */
package com.evdario.soline.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

/**
 * Scrolls its one content view up and down and from side to side.
 */
public class PanelHV extends ScrollView {

	private final HorizontalScrollView _panel;

	public PanelHV(Context context, AttributeSet attrs) {
		super(context, attrs);
		_panel = new HorizontalScrollView(context);
		// Full width lets the inner panel span the view; wrap-content height lets it grow taller,
		// which the outer vertical scroll needs.
		addView(_panel, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setContentView(View view) {
		// Clearing first keeps the inner panel to one child, which HorizontalScrollView also
		// requires.
		_panel.removeAllViews();
		_panel.addView(view);
	}
}
