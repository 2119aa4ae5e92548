/*
 * A Robolectric run that renders the app's start screen for viewing rather than asserting
 * anything. It lists every .json file in the folder named by soline.feeds and strips the extension
 * to get line uris. The Add activity receives those uris. Main is then launched, laid out at a
 * fixed 480 by 800, drawn into a bitmap with native graphics, and saved as a PNG. Last, the
 * visible texts are printed.
 */
package com.evdario.soline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdario.soline.common.intent.MainAdd;
import com.evdario.soline.scheme.Add;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start (README: mvn -B test -Dtest=Start), not part of the test run. Under HostApp, the
 * plug-ins' lines in the feeds folder are added as a plug-in's add screen answers them, then Main
 * is launched from the launcher intent as Android would, resumed and left idle; the window is
 * written to target/start.png and the texts the screen shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		ArrayList<String> uris = new ArrayList<String>();
		// System.getProperty gives null when the property is unset, and new File with a null path
		// throws NullPointerException, so the property must be set.
		File[] files = new File(System.getProperty("soline.feeds")).listFiles();
		// listFiles gives null when the folder is missing or unreadable; the loop then adds
		// nothing.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().endsWith(".json"))
				uris.add(files[i].getName().replaceAll("\\.json$", ""));
		}
		// With no feed files the add screen is skipped, and Main shows whatever the store already
		// holds.
		if (!uris.isEmpty()) {
			Robolectric.buildActivity(Add.class, new Intent("com.evdario.soline.scheme.Add")
					.putStringArrayListExtra(MainAdd.EXTRA.URIS, uris)).setup();
			HostApp.idle();
		}

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evdario.soline", Main.class.getName());
		Activity main = Robolectric.buildActivity(Main.class, launcher).setup().visible().get();
		HostApp.idle();

		View window = main.getWindow().getDecorView();
		// EXACTLY specs force the decor view to the bitmap's 480 by 800 size, so the drawing fills
		// it exactly.
		window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start.png");
		print(window);
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with its whole subtree, and empty texts
		// are never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("Screen text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
