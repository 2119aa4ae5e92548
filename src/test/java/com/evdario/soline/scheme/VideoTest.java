/*
 * Drives the Video activity through Screen with an intent resolved the way a plug-in sends it,
 * then ends playback by calling the completion listener on the VideoView's shadow. setUp saves the
 * global video_repeat setting and tearDown restores it after closing the screens, because the
 * first test flips it for both branches. One test checks that the uri reaches the player and that
 * completion restarts or finishes by the setting. The other checks that a missing uri brings the
 * error toast and finishes the activity.
 */
package com.evdario.soline.scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.VideoView;

import com.evdario.soline.R;
import com.evdario.soline.Screen;
import com.evdario.soline.setting.SettingVideoRepeat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** J20: Video, started by a plug-in with MainVideo's extras, plays the uri and repeats or ends by video_repeat. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	private static final String URI = "http://localhost/clip.mp4";

	private boolean _repeat;

	@Before
	public void setUp() {
		_repeat = SettingVideoRepeat.getValue();
	}

	@After
	public void tearDown() {
		Screen.close();
		SettingVideoRepeat.setValue(_repeat);
	}

	/** The intent as a plug-in sends it: the app's Video action with MainVideo's extras. */
	private static Intent video() {
		Intent intent = new Intent("com.evdario.soline.scheme.Video");
		Application app = RuntimeEnvironment.getApplication();
		// Resolving the action through the package manager gives the intent an explicit component
		// taken from the manifest. If no activity handles the action, resolveActivity returns null
		// and the test fails here.
		intent.setComponent(app.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
		return intent;
	}

	@Test
	public void playsTheUriAndOnCompletionRepeatsOrEndsByTheSetting() {
		for (boolean repeat : new boolean[] { true, false }) {
			SettingVideoRepeat.setValue(repeat);
			// Video is started again in each pass, first with repeat true and then false, each
			// time with the uri plus the width and height extras a plug-in sends.
			Video video = Screen.start(Video.class, video().putExtra("uri", URI).putExtra("width", 640).putExtra("height", 360));
			ShadowVideoView player = Shadows.shadowOf((VideoView) video.findViewById(R.id.player));
			assertEquals(URI, player.getVideoURIString());
			assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
			assertFalse(video.isFinishing());

			// No media plays, so completion is triggered by hand. With repeat on, the test expects
			// start() to be called again, which moves the first START into the previous state;
			// with repeat off, it expects the activity to finish instead.
			player.getOnCompletionListener().onCompletion(null);
			// Only a second start() saves the first START as the previous state.
			assertEquals(repeat, player.getPrevVideoState() == ShadowVideoView.START);
			assertEquals(!repeat, video.isFinishing());
		}
	}

	@Test
	public void withNoUriItShowsItsMessageAndEnds() {
		// The intent has no uri extra at all, which is the case that yields video_err_1.
		Video video = Screen.start(Video.class, video());
		assertTrue(video.isFinishing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.video_err_1), ShadowToast.getTextOfLatestToast());
	}
}
