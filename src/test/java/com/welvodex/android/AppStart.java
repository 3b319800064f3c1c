/*
 * Robolectric test that starts the maker server at version 1.0 and the box with JSON answers on,
 * launches SplashActivity, follows every activity the app starts for eight seconds, and saves the
 * last one's screen as target/screen.png.
 */
package com.welvodex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the maker's-server and box stand-ins, starts the app's launcher
 * activity in its host, Robolectric, launches what the app starts, and saves what the screen
 * shows as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		startMaker("1.0");
		startBox(false);
		Activity shown = startSplash();
		long end = System.currentTimeMillis() + 8000;
		while (System.currentTimeMillis() < end) {
			// Each started intent is taken once from the shadow queue and built by class name, so
			// the last one launched is the one drawn.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				shown = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
			}
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// The sleep lets background network threads answer before the looper runs their
			// results.
			Thread.sleep(100);
		}
		View screen = shown.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/screen.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 is ignored.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("On screen: " + shown.getClass().getName() + "; picture: " + file);
	}
}
