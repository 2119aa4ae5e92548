/*
 * Static helpers that every UI test shares. start builds an activity with Robolectric and brings
 * it through setup and visible. It records the controller in _started and waits with HostApp.idle.
 * close later tears down every recorded activity in the order they were started. find walks a view
 * tree depth-first, parent before children, keeping only shown views, and texts builds on it. tap
 * and press act on the latest popup or dialog that Robolectric recorded.
 */
package com.evdario.soline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdario.soline.common.win.dialog.DialogBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A test's hands on the app's screens: activities started as Android starts them, the views they
 * show, and taps on the popups and dialogs that the app opens. close() destroys every activity
 * started here, so that no listener of one test reaches the next.
 */
public class Screen {
	/**
	 * Static, so it outlives a single test. close must run after each test, or the next close also
	 * tears down this test's activities.
	 */
	private static final List<ActivityController<?>> _started = new ArrayList<ActivityController<?>>();

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		// Recorded before setup, so close still reaches the activity if setup throws.
		_started.add(controller);
		controller.setup().visible();
		HostApp.idle();
		return controller.get();
	}

	/** Main from the launcher intent. */
	public static Main main() {
		return start(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evdario.soline", Main.class.getName()));
	}

	public static void close() {
		for (ActivityController<?> controller : _started)
			controller.pause().stop().destroy();
		_started.clear();
		HostApp.idle();
	}

	/** The shown views of a type under view, in layout order. */
	public static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> rtn = new ArrayList<T>();
		find(view, type, rtn);
		return rtn;
	}

	private static <T extends View> void find(View view, Class<T> type, List<T> found) {
		// isShown also needs every ancestor to be visible. Children of a hidden group are still
		// visited but never kept.
		if (type.isInstance(view) && view.isShown())
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), type, found);
		}
	}

	public static List<String> texts(View view) {
		List<String> rtn = new ArrayList<String>();
		for (TextView text : find(view, TextView.class))
			rtn.add(text.getText().toString());
		return rtn;
	}

	/** Taps the item with the given id in the popup menu shown last; the work it starts runs on. */
	public static void tap(long id) {
		// Uses the latest popup window Robolectric saw, and casts its content view to the ListView
		// that holds the menu items.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id) {
				// Items are matched by id, not position, so callers need not know the menu's
				// order; the first match wins.
				Shadows.shadowOf(list).performItemClick(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no item " + id + " in the popup");
	}

	/** Presses a button (DialogInterface.BUTTON_*) of the dialog shown last; the work it starts runs on. */
	public static void press(int which) {
		((DialogBase) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Only the main looper runs here, not HostApp.idle, so background work the button starts
		// is left for the caller to wait on.
		ShadowLooper.idleMainLooper();
	}
}
