/*
 * Fragment that shows a ButtonPlusOne1 panel only when that class reports it can be used. onCreate
 * computes the flag once and onViewCreated finds the button. Every onResume applies the flag to
 * the fragment's root view and, when the flag is set, binds the button again. Exceptions in each
 * lifecycle step are logged rather than thrown.
 */
package com.evdario.soline.view.share;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.evdario.soline.R;
import com.evdario.soline.utility.UtilityLog;

public class PanelPlusOne extends SherlockFragment {

	// ==============================
	// View
	// ==============================

	private ButtonPlusOne1		_view_plusone;

	// ==============================
	// Operation
	// ==============================

	private boolean				_active;

	// ==============================
	// Life Cycle
	// ==============================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Context		context;

		super.onCreate(savedInstanceState);

		try {
			context = getSherlockActivity();
			// If this throws, _active keeps its default false and the panel stays hidden.
			_active = ButtonPlusOne1.isActive(context);
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.panel_plusone, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			_view_plusone = (ButtonPlusOne1)view.findViewById(R.id.plusone);
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			setView();
		}
		catch (Exception ex) {
			UtilityLog.error(ex);
		}
	}

	// ==============================
	// View
	// ==============================

	private void setView() {
		boolean		active;
		View		view;

		active = _active;
		view = getView();
		if (view != null) {
			// Uses GONE rather than INVISIBLE, so an inactive panel takes no layout space.
			view.setVisibility(active ? View.VISIBLE : View.GONE);
		}

		if (active) {
			// Only called when active, so this fragment binds the button only while the checks
			// pass.
			_view_plusone.setView();
		}
	}

	// ==============================
}
