/*
 * Lets the user choose one of two display modes for the line whose id is passed to show. Since
 * show(long) stores the id before the dialog starts, onStart can check the entry whose value
 * matches DataResolverMainLine.getView for that id. Clicking an entry requests WorkLineView1 with
 * the id and that entry's value and closes the dialog, but while the app is busy a click only
 * closes. Adapter turns each mode into an Item holding its value, a pre-sized icon and its text.
 */
package com.evdario.soline.win.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdario.soline.App;
import com.evdario.soline.Busy;
import com.evdario.soline.R;
import com.evdario.soline.common.win.dialog.DialogBase;
import com.evdario.soline.data.resolver.DataResolverMainLine;
import com.evdario.soline.utility.UtilityLog;
import com.evdario.soline.work.WorkClient;
import com.evdario.soline.work.event.WorkLineView1;

public class DialogLineView extends DialogBase implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Set only by show(long); it stays 0 if the inherited show() is called instead.
	 */
	private long _id;
	private ListView _view;

	public DialogLineView(Context context) {
		super(context);
		return;
	}

	public void show(long id) {
		// The id must be stored before super.show(), because onStart, triggered by showing, reads
		// it.
		_id = id;
		super.show();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Context context = getContext();

			setTitle(R.string.dialog_line_view);
			setGravity(Gravity.CENTER);

			Adapter adapter = new Adapter(context);

			// view values: 0 = list, 1 = page
			adapter.add(0, R.drawable.icon_view_list, R.string.dialog_line_view_list);
			adapter.add(1, R.drawable.icon_view_page, R.string.dialog_line_view_page);

			_view = new ListView(context);

			_view.setAdapter(adapter);
			// Single choice mode is what lets onStart mark the current mode with setItemChecked.
			_view.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			_view.setOnItemClickListener(this);
			setView(_view);

			setButton(DialogInterface.BUTTON_NEGATIVE, TEXT.CANCEL, this);

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	protected void onStart() {
		super.onStart();

		try {
			// Checks the first entry whose value equals the stored mode; if none matches, nothing
			// is checked.
			int value = DataResolverMainLine.getView(_id);

			for (int i = 0; i < _view.getCount(); ++i) {
				Item item = (Item) _view.getItemAtPosition(i);

				if (item.value == value) {
					_view.setItemChecked(i, true);
					break;
				}
			}
			_view.requestFocus();

		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	public void onItemClick(AdapterView<?> view, View item, int position, long id) {

		try {
			// A busy app closes the dialog without sending the change, through the SkipException
			// caught below.
			if (Busy.isBusy() == true) {
				throw new App.SkipException();
			}
			Item selected = (Item) view.getItemAtPosition(position);

			// The request carries the line id and the chosen value, for example 1 for page.
			WorkClient.request(new WorkLineView1(_id, selected.value));
			dismiss();

		} catch (App.SkipException e) {
			dismiss();
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		try {
			dismiss();
		} catch (Exception e) {
			UtilityLog.error(e);
		}
		return;
	}

	/**
	 * Passing 0 as the layout resource works because getView inflates its own row layout.
	 */
	private static final class Adapter extends ArrayAdapter<Item> {

		public Adapter(Context context) {
			super(context, 0);
		}

		public void add(int value, int icon, int text) {
			Resources res = getContext().getResources();
			Drawable draw = null;

			// An icon of 0 means no drawable. Otherwise the bounds are set to a square of
			// common_dialog_icon_size, since setCompoundDrawables draws with the bounds as given.
			if (icon != 0) {
				int size = res.getDimensionPixelSize(R.dimen.common_dialog_icon_size);

				draw = res.getDrawable(icon);
				draw.setBounds(0, 0, size, size);
			}
			String name = res.getString(text);
			Item item = new Item();

			item.value = value;
			item.icon = draw;
			item.text = name;
			add(item);
			return;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			Item item = getItem(position);

			if (view == null) {
				// Recycled row views are reused. The inflated layout's root must be a TextView for
				// the cast below.
				view = View.inflate(getContext(), R.layout.dialog_line_view, null);
			}
			TextView text = (TextView) view;

			text.setCompoundDrawables(item.icon, null, null, null);
			text.setText(item.text);

			return view;
		}
	}

	/**
	 * value is compared with the stored mode in onStart and sent with WorkLineView1 on click.
	 */
	private static final class Item {
		public int value;
		public Drawable icon;
		public String text;
	}
}
