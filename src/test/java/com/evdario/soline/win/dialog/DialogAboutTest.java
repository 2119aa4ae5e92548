/*
 * Opens About from Main's action menu through the Others item, taps the dialog's web and mail
 * links by their words, and clicks each server's info icon. Native graphics mode gives real text
 * measurement, which tap needs to land a touch on one word within a text holding several links.
 * choose picks a popup menu item by title, and tap returns the activity the touch started. Both
 * read Robolectric's shadows, of the latest popup and of the started activities.
 */
package com.evdario.soline.win.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evdario.soline.HostApp;
import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.Screen;
import com.evdario.soline.scheme.Info;
import com.evdario.soline.view.IconInfoServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J16: About from the action bar, its web and mail links, and each server's info icon. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class DialogAboutTest {
	@After
	public void tearDown() {
		Screen.close();
	}

	/** Chooses the item with the given title in the menu popup shown last. */
	private static void choose(String title) {
		// Only the latest popup window is searched, so Others must be chosen and its popup shown
		// before About can be chosen.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = Screen.find(popup.getContentView(), ListView.class).get(0);
		for (int i = 0; i < list.getCount(); i++) {
			// Items are matched by their string value; every item whose value equals the title is
			// clicked.
			if (title.equals(String.valueOf(list.getItemAtPosition(i))))
				Shadows.shadowOf(list).performItemClick(i);
		}
		HostApp.idle();
	}

	/** Touches the text on the word (native graphics: real text widths), and returns the activity started then. */
	private static Intent tap(Main main, TextView view, String word) {
		Layout layout = view.getLayout();
		// Aiming one character past the word's start lands inside the word rather than on its left
		// edge. If the word is missing, indexOf gives -1 and the offset becomes 0.
		int offset = view.getText().toString().indexOf(word) + 1;
		// The word's own line is used for y, so a word on any line of the text can be hit.
		int line = layout.getLineForOffset(offset);
		float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
		float y = view.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		// The intent is read from Main's shadow, where the dialog's links start their activities,
		// and is removed from the queue so the next tap reads its own.
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void aboutLinksOpenTheWebAndMailAndEachInfoIconItsServersInfo() {
		Main main = Screen.main();
		// The action button opens the menu popup whose Others item leads to the popup holding
		// About.
		main.findViewById(R.id.action_main).performClick();
		HostApp.idle();
		choose("Others");
		choose("About");
		DialogAbout dialog = (DialogAbout) ShadowDialog.getLatestDialog();

		TextView link = (TextView) dialog.findViewById(R.id.link);
		Intent web = tap(main, link, "Web site");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.com/", web.getDataString());
		Intent mail = tap(main, link, "Mail");
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertEquals("mailto:soline@example.com?subject=Soline (ver. 1.0)", mail.getDataString());

		List<String> actions = new ArrayList<String>();
		// Icons are clicked in the order Screen.find returns them, which the expected action list
		// follows: the app's own Info first, then one per plug-in server.
		for (IconInfoServer icon : Screen.find(dialog.findViewById(R.id.info), IconInfoServer.class)) {
			icon.performClick();
			actions.add(Shadows.shadowOf(main).getNextStartedActivity().getAction());
		}
		assertEquals(Arrays.asList("com.evdario.soline.scheme.Info", "com.evdario.soline.twitter.scheme.Info",
				"com.evdario.soline.tumblr.scheme.Info", "com.evdario.soline.instagram.scheme.Info",
				"com.evdario.soline.reddit.scheme.Info", "com.evdario.soline.feedly.scheme.Info",
				"com.evdario.soline.scloud.scheme.Info", "com.evdario.soline.youtube.scheme.Info"), actions);
		// Only the first action is resolved, which checks that the app's own Info action maps to
		// the Info activity class.
		assertEquals(Info.class.getName(), main.getPackageManager()
				.resolveActivity(new Intent(actions.get(0)), 0).activityInfo.name);
	}
}
