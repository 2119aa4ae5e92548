/*
 * Tests the app's popup menu with the common Adapter. show builds a two-item menu with no choice
 * mode, records each clicked item's id in _clicked, and shows the menu centred on an activity's
 * window. A click on an enabled item reports its id and closes the popup. A click on an item
 * disabled after showing reports nothing and leaves the popup open.
 */
package com.evdario.soline.common.win.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.widget.ListView;

import com.evdario.soline.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupMenuTest {
	private final List<Long> _clicked = new ArrayList<Long>();

	private com.evdario.soline.win.popup.PopupMenu show() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Two classes share the simple name PopupMenu. The one in win.popup is the popup shown,
		// and the common one supplies Adapter and CHOICE_MODE, so the full name is used here.
		com.evdario.soline.win.popup.PopupMenu popup = new com.evdario.soline.win.popup.PopupMenu(activity, null);
		PopupMenu.Adapter adapter = new PopupMenu.Adapter(popup.getContext());
		// Items keep their add order: delete at position 0 with icon 0, disconnect at position 1
		// with an icon. The tests click by position, so this order fixes which id each click
		// reports.
		adapter.add(R.id.item_line_item_delete, 0, R.string.popup_line_item_delete);
		adapter.add(R.id.item_line_item_disconnect, R.drawable.icon_watch_on, R.string.popup_line_item_disconnect);
		adapter.setEnable(R.id.item_line_item_open, false); // not in the list: ignored
		popup.setChoiceMode(PopupMenu.CHOICE_MODE.NONE);
		popup.setAdapter(adapter);
		popup.setOnItemClickListener(new com.evdario.soline.win.popup.PopupMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int position, long id) {
				_clicked.add(id);
			}
		});
		popup.showPopup(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0, 0);
		return popup;
	}

	@Test
	public void reportsTheClickedItemsId() {
		com.evdario.soline.win.popup.PopupMenu popup = show();
		// Position 1 is the disconnect item, so its id must be the one reported.
		shadowOf((ListView) popup.getContentView()).performItemClick(1);
		assertEquals(1, _clicked.size());
		assertEquals(R.id.item_line_item_disconnect, _clicked.get(0).longValue());
		assertFalse(popup.isShowing());
	}

	@Test
	public void dropsADisabledItem() {
		com.evdario.soline.win.popup.PopupMenu popup = show();
		((PopupMenu.Adapter) popup.getAdapter()).setEnable(R.id.item_line_item_delete, false);
		shadowOf((ListView) popup.getContentView()).performItemClick(0);
		assertTrue(_clicked.isEmpty());
		assertTrue(popup.isShowing());
	}
}
