/*
 * Starts the app for a person to look at rather than to assert on: it launches MainActivity
 * against the running server, waits until the notice bar is shown and the screen has settled, then
 * prints every text on screen and saves a PNG of the window.
 */
package com.Dx.yjjk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: Robolectric is its host. Starts the stand-in server, launches the launcher
 * activity, lets its worker threads finish, prints what the screen shows and writes target/start.png.
 * Left out of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View bar = activity.findViewById(R.id.linearLayout_btn_notice);
		TestSupport.waitUntil(() -> bar.getVisibility() == View.VISIBLE);
		Thread.sleep(1000);
		TestSupport.waitUntil(() -> true);
		View root = activity.getWindow().getDecorView();
		for (String text : TestSupport.texts(root)) {
			System.out.println(text);
		}
		// Before layout the root may report a size of 0, so 480 by 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The start.png system property, when set, overrides target/start.png as the output path.
		try (OutputStream out = new FileOutputStream(System.getProperty("start.png", "target/start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
	}
}
