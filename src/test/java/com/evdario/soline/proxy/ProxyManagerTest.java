/*
 * Checks that ProxyManager treats the server keyed by Server.NAME as local, and resolves its
 * string to the app's name and its drawable to a non-null value under Robolectric's application.
 */
package com.evdario.soline.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.evdario.soline.R;
import com.evdario.soline.server.local.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The servers as App binds them: the local server answers its name and icon. */
@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {
	@Test
	public void localServerAnswersItsNameAndIcon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(ProxyManager.isLocal(Server.NAME));
		assertEquals(app.getString(R.string.app_name), ProxyManager.getString(Server.NAME, 0));
		// The drawable lookup is handed the application as its context; only that a drawable comes
		// back is asserted.
		assertNotNull(ProxyManager.getDrawable(Server.NAME, app, 0));
	}
}
