/*
 * Starts DialogPlugin as an activity and checks that its list has one row per installed plug-in,
 * read from each row's label view, in the expected order.
 */
package com.evdario.soline.win.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdario.soline.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** U17: the plug-in catalogue lists each installed plug-in by its name. */
@RunWith(RobolectricTestRunner.class)
public class DialogPluginTest {
	@Test
	public void listsTheInstalledPlugins() {
		// Robolectric's setup takes the activity through create, start and resume, so the list is
		// filled before it is read.
		Activity dialog = Robolectric.buildActivity(DialogPlugin.class).setup().get();
		ViewGroup list = (ViewGroup) dialog.findViewById(R.id.list);
		List<String> labels = new ArrayList<String>();
		// Only the list's direct children are read, and each is expected to hold a TextView with
		// the id label.
		for (int i = 0; i < list.getChildCount(); i++)
			labels.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
		assertEquals(Arrays.asList("twitter", "tumblr", "instagram", "reddit", "feedly", "scloud", "youtube"), labels);
	}
}
