package com.welvodex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvodex.android.activity.SplashActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.MakerServerStandIn;

/**
 * Runs the app in Robolectric against the stand-ins: the maker's server on the port the strings
 * name, and a box on a free port.
 */
public abstract class AppTestBase {
	protected MakerServerStandIn maker;

	@After
	public void stopStandIns() {
		if (maker != null) {
			maker.stop();
		}
	}

	protected void startMaker(String version) throws Exception {
		maker = new MakerServerStandIn(18090, version, new File("stubs/data/notice.json"));
		maker.start();
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	protected static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted(long timeoutMs) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", timeoutMs, new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static SplashActivity startSplash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}
}
