/*
 * Puts a ListView in a focusable PopupWindow and turns its item clicks into a simpler listener:
 * the list's own handler checks the adapter's isEnabled, dismisses the popup, then reports the
 * position and id. The nested Adapter supplies Item rows with ids, icons and an enable flag, and
 * its isEnabled is what that check reads. The choice mode and the checked position decide which
 * row appears checked when showPopup opens the window.
 */
package com.evdario.soline.common.win.popup;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdario.soline.R;

/**
 * A PopupWindow holding a list. A click on an enabled item closes the popup and reports the
 * item's position and id.
 */
public class PopupMenu extends PopupWindow {

	public enum CHOICE_MODE {
		NONE, SINGLE
	}

	public interface OnItemClickListener {
		void onItemClick(int position, long id);
	}

	private final Context _context;
	private final ListView _list;
	private OnItemClickListener _listener;

	public PopupMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context = context;
		// The inflated layout's root has to be a ListView, or this cast fails.
		_list = (ListView) LayoutInflater.from(context).inflate(R.layout.common_popup_menu, null);
		_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A disabled item is dropped.
				if (!_list.getAdapter().isEnabled(position)) {
					return;
				}
				// Dismissed first, so the popup is already closed when the listener runs.
				dismiss();
				if (_listener != null) {
					_listener.onItemClick(position, id);
				}
			}
		});
		setContentView(_list);
		// The width is a fixed dimension; the height follows the list's content.
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.common_popup_menu_width));
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable so the list can take key navigation while it is shown.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public Context getContext() {
		return _context;
	}

	public void setChoiceMode(CHOICE_MODE mode) {
		_list.setChoiceMode((mode == CHOICE_MODE.SINGLE) ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		_listener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		_list.setAdapter(adapter);
	}

	public ListAdapter getAdapter() {
		return _list.getAdapter();
	}

	/**
	 * Shows the popup as PopupWindow.showAtLocation does; in SINGLE mode the item at checked is
	 * shown checked.
	 */
	public void showPopup(View parent, int gravity, int x, int y, int checked) {
		if (_list.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
			// setItemChecked marks the row and setSelection scrolls to it, so a long list opens at
			// the current choice. In NONE mode checked is ignored.
			_list.setItemChecked(checked, true);
			_list.setSelection(checked);
		}
		showAtLocation(parent, gravity, x, y);
	}

	/**
	 * Items with an id, an optional icon and a text. A disabled item is greyed and not clickable.
	 */
	public static class Adapter extends ArrayAdapter<Item> {

		public Adapter(Context context) {
			// getView is overridden, so the row resource of 0 given here is never inflated.
			super(context, 0);
		}

		/**
		 * icon 0 means no icon.
		 */
		public void add(long id, int icon, int text) {
			Resources res = getContext().getResources();

			// Icon 0 becomes a null Drawable, which getView shows as no icon.
			add(id, (icon != 0) ? res.getDrawable(icon) : null, res.getString(text));
		}

		public void add(long id, Drawable icon, String text) {
			add(new Item(id, icon, text));
		}

		/**
		 * An id not in the list is ignored.
		 */
		public void setEnable(long id, boolean enable) {
			// Every item with that id changes, so duplicate ids switch together. Rows already
			// drawn keep their look until the list asks getView for them again.
			for (int i = 0; i < getCount(); i++) {
				Item item = getItem(i);

				if (item.id == id) {
					item.enable = enable;
				}
			}
		}

		@Override
		public long getItemId(int position) {
			// The stored id, not the position, is what the click listener reports.
			return getItem(position).id;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// false makes the ListView ask isEnabled for each row, since any row can be switched
			// through setEnable.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return getItem(position).enable;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Item item = getItem(position);

			if (view == null) {
				// Only a null view is inflated; a recycled row is reused because every property is
				// set again below.
				view = LayoutInflater.from(getContext()).inflate(R.layout.common_popup_menu_item, parent, false);
			}
			// The row layout's root has to be a TextView.
			TextView text = (TextView) view;

			if (item.icon != null) {
				// setCompoundDrawables draws nothing without bounds, so each icon is given a
				// square of the dialog icon size.
				int size = getContext().getResources().getDimensionPixelSize(R.dimen.common_dialog_icon_size);

				item.icon.setBounds(0, 0, size, size);
			}
			// A null icon also clears the icon a recycled row had.
			text.setCompoundDrawables(item.icon, null, null, null);
			text.setText(item.text);
			// Setting the enabled state on the row view lets its colors follow the item.
			text.setEnabled(item.enable);

			return view;
		}
	}

	private static final class Item {
		final long id;
		final Drawable icon;
		final String text;
		/**
		 * The only mutable field, so setEnable can change an item in place.
		 */
		boolean enable = true;

		Item(long id, Drawable icon, String text) {
			this.id = id;
			this.icon = icon;
			this.text = text;
		}
	}
}
