/*
 * Single-choice menu for how the line list is displayed, using the FLAT, ACCOUNT and KIND values.
 * show checks the row that matches the stored setting, and a click writes the matching value back
 * to SettingLineDisp.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.setting.SettingLineDisp;
import com.evdario.soline.utility.UtilityLog;

public class PopupLineDisp extends PopupMenu implements PopupMenu.OnItemClickListener {

	/**
	 * The order must match the entries of R.array.popup_line_disp, because a row position is used
	 * directly as an index here.
	 */
	private static final SettingLineDisp.VALUE[] _value = { SettingLineDisp.VALUE.FLAT,
			SettingLineDisp.VALUE.ACCOUNT, SettingLineDisp.VALUE.KIND };

	public PopupLineDisp(Context context, AttributeSet attr) {
		super(context, attr);
		setAdapter(ArrayAdapter.createFromResource(getContext(),
				R.array.popup_line_disp, R.layout.popup_line_disp));
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.SINGLE);
		setOnItemClickListener(this);
	}

	public void show(View parent, int gravity, int x, int y) {
		SettingLineDisp.VALUE value = SettingLineDisp.getValue();
		// Falls back to the first row when the stored value is not in the array; for example, KIND
		// gives position 2.
		int position = 0;
		for (int index = 0; index < _value.length; index++) {
			if (_value[index] == value) {
				position = index;
				break;
			}
		}
		showPopup(parent, gravity, x, y, position);
	}

	@Override
	public void onItemClick(int position, long id) {
		try {
			if (Busy.isBusy()) {
				throw new App.SkipException();
			}
			// While busy, this line is skipped and the setting stays unchanged.
			SettingLineDisp.setValue(_value[position]);
		} catch (App.SkipException e) {
			// NOP
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

}
