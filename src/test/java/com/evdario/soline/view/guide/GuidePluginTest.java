/*
 * Checks that GuidePlugin, placed in a bare Robolectric activity, shows the plug-in link text from
 * resources. It also checks that clicking the link's URLSpan starts a VIEW intent for the page
 * held in the plugin string resource.
 */
package com.evdario.soline.view.guide;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evdario.soline.R;
import com.evdario.soline.common.html.style.URLSpan;
import com.evdario.soline.common.text.TextStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuidePluginTest {

	@Test
	public void showsThePluginLinkWhichOpensThePluginPageWithNoListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GuidePlugin guide = new GuidePlugin(activity, null);
		activity.setContentView(guide);

		TextView link = (TextView) guide.findViewById(R.id.link);
		assertEquals(activity.getString(R.string.guide_plugin_link), link.getText().toString());

		// The first URLSpan's onClick is called directly, which skips layout and touch handling;
		// the activity it starts is read from the activity's shadow.
		URLSpan span = TextStyle.getSpans(link, URLSpan.class)[0];
		span.onClick(link);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(activity.getString(R.string.plugin), intent.getDataString());
	}
}
