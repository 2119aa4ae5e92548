/*
 * Opens a line through the Launch scheme activity into Main, records the text sizes of the
 * TextHtml views shown, and then sends two-finger pinches to the DetectMotion view. After each
 * pinch, assertScale checks the content_scale value in the default shared preferences. It also
 * checks that every text size equals its recorded size times that value. tearDown closes the
 * screens and resets the stored scale to its default.
 */
package com.evdario.soline.view.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.evdario.soline.HostApp;
import com.evdario.soline.Main;
import com.evdario.soline.R;
import com.evdario.soline.Screen;
import com.evdario.soline.scheme.Launch;
import com.evdario.soline.setting.SettingContentScale;
import com.evdario.soline.view.TextHtml;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** J22: a pinch on the content stores content_scale and scales the shown entries' text, up to 2. */
@RunWith(RobolectricTestRunner.class)
public class DetectMotionTest {
	private static final String LINE = "com.evdario.soline.twitter.Server:alice";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void tearDown() {
		Screen.close();
		SettingContentScale.setValue1(SettingContentScale.DEFAULT);
	}

	/**
	 * Builds a multi-pointer event with one pointer per x value. Pointer ids start at 0, every
	 * pointer sits at y 300, and the pointer count given to obtain matches the arrays.
	 */
	private static MotionEvent event(int action, float... x) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[x.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x[i];
			coords[i].y = 300;
		}
		// Down time and event time are 0 for every event; only the action and the pointer
		// positions change from call to call.
		return MotionEvent.obtain(0, 0, action, x.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers 100 px apart spread to the given distance, then lift. */
	private static void pinch(View view, float distance) {
		// Pointer index 1, shifted into the action's index bits, marks the second finger for
		// POINTER_DOWN and POINTER_UP.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | second, 100, 200));
		// The fingers start at x 100 and 200, a span of 100, and MOVE puts the second at 100 +
		// distance. The span thus grows to distance, so 150 asks for 150 / 100 = 1.5.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 100, 100 + distance));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | second, 100, 100 + distance));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100));
		// Lets the scale change reach the shown views before their sizes are read.
		HostApp.idle();
	}

	/** The stored scale, and the shown texts' sizes as that many times those shown before. */
	private static void assertScale(View content, float scale, float[] sizes) {
		// A default of 0 makes a missing key fail the assert, and a delta of 0 demands the exact
		// float stored.
		assertEquals(scale, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getFloat(SettingContentScale.KEY, 0), 0);
		List<TextHtml> texts = Screen.find(content, TextHtml.class);
		assertEquals(sizes.length, texts.size());
		for (int i = 0; i < sizes.length; i++)
			assertEquals(sizes[i] * scale, texts.get(i).getTextSize(), 0.01f);
	}

	@Test
	public void aPinchOnTheContentScalesTheEntriesTextUpToTwice() throws Exception {
		System.setProperty("soline.feeds", temp.getRoot().getPath());
		Files.write(new File(temp.getRoot(), LINE + ".json").toPath(), ("{\"line\":{\"title\":\"Alice's home\",\"flag\":0,"
				+ "\"view\":0},\"entries\":[{\"sequence\":1,\"uri\":\"" + LINE + "/1\",\"flag\":0,\"time\":0,"
				+ "\"text21\":\"Morning walk\"}]}").getBytes(StandardCharsets.UTF_8));
		// Launch gets a VIEW intent whose data is the line id, and the activity it asks to start
		// is then started as Main through Screen.
		Launch launch = Screen.start(Launch.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINE)));
		Main main = Screen.start(Main.class, Shadows.shadowOf(launch).getNextStartedActivity());
		View content = main.getSupportFragmentManager().findFragmentById(R.id.content).getView();
		assertTrue(Screen.texts(content).contains("Morning walk"));
		List<TextHtml> texts = Screen.find(content, TextHtml.class);
		// The base sizes are taken before any pinch, so every later check multiplies the same
		// originals.
		float[] sizes = new float[texts.size()];
		for (int i = 0; i < sizes.length; i++)
			sizes[i] = texts.get(i).getTextSize();
		View motion = Screen.find(main.getWindow().getDecorView(), DetectMotion.class).get(0);

		pinch(motion, 150);
		assertScale(content, 1.5f, sizes);
		// This pinch also starts from a span of 100 and asks for 400 / 100 = 4; the expected
		// stored value is the upper limit of 2.
		pinch(motion, 400);
		assertScale(content, 2, sizes);
	}
}
