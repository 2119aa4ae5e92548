/*
 * Single-choice menu for the line list sort order, using the ADD, NAME and NEWS values. show
 * checks the row of the stored order, and a click saves the chosen value to SettingLineOrder.
 */
package com.evdario.soline.win.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.setting.SettingLineOrder;
import com.evdario.soline.utility.UtilityLog;

public class PopupLineOrder extends PopupMenu implements PopupMenu.OnItemClickListener {

	/**
	 * Must list the values in the same order as R.array.popup_line_order, because click positions
	 * index this array directly.
	 */
	private static final SettingLineOrder.VALUE[] _value = {SettingLineOrder.VALUE.ADD,
			SettingLineOrder.VALUE.NAME, SettingLineOrder.VALUE.NEWS};

	public PopupLineOrder(Context context, AttributeSet attr) {
		super(context, attr);
		setAdapter(ArrayAdapter.createFromResource(getContext(),
				R.array.popup_line_order, R.layout.popup_line_order));
		setChoiceMode(com.evdario.soline.common.win.popup.PopupMenu.CHOICE_MODE.SINGLE);
		setOnItemClickListener(this);
	}

	public void show(View parent, int gravity, int x, int y) {
		SettingLineOrder.VALUE value = SettingLineOrder.getValue();
		// Defaults to the first row when the stored value is absent; NEWS would check row 2.
		int position = 0;
		for(int index=0; index<_value.length; index++) {
			if(_value[index] == value) {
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
			// While busy, this line is skipped and the stored order stays as it was.
			SettingLineOrder.setValue(_value[position]);
		} catch (App.SkipException e) {
			// NOP
		} catch (Exception e) {
			UtilityLog.error(e);
		}
	}

}
