package com.welvodex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.welvodex.android.activity.SplashActivity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.host.Host;
import com.welvodex.android.host.HostFactory;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;

import standin.BoxStandIn;
import standin.MakerServerStandIn;

/**
 * Runs the app in Robolectric against the stand-ins: the maker's server on the port the strings
 * name, and a box on a free port.
 */
public abstract class AppTestBase {
	protected MakerServerStandIn maker;
	protected BoxStandIn box;

	/**
	 * HostFactory.host is static, so each test starts without the box left by the previous test.
	 */
	@Before
	public void forgetHost() {
		HostFactory.host = null;
	}

	@After
	public void stopStandIns() {
		if (maker != null) {
			maker.stop();
		}
		if (box != null) {
			box.stop();
		}
	}

	/** Starts the box (user root, password secret) and puts the app's Wi-Fi on this machine. */
	protected void startBox(boolean jsonOff) throws Exception {
		// Port 0 lets the box take a free port; read it back with box.getPort().
		box = new BoxStandIn(0, "root", "secret", jsonOff, new File("stubs/data/box.json"));
		box.start();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf(wifi).setConnectionInfo(info);
	}

	/** Stores the running box as the app's host, as a saved box setup leaves it. */
	protected Host storeBox(String label) {
		Host host = new Host();
		host.label = label;
		host.addr = "127.0.0.1";
		host.http_Port = "" + box.getPort();
		host.userName = "root";
		host.passWord = "secret";
		// Port 8001 keeps VideoPlayerActivity from running its 8002 proxy step on close.
		host.transcording_port = "8001";
		HostFactory.addHost(host);
		return host;
	}

	protected static HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Taps a row of the left sub-menu, as a user does. */
	protected static void tapMenu(Activity activity, String title) throws Exception {
		ListView menu = (ListView) activity.findViewById(R.id.HomeItemGridView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Builds a fresh row for each position. The position is also passed as the row id.
			View row = menu.getAdapter().getView(i, null, menu);
			if (((TextView) row.findViewById(R.id.TitleTextView)).getText().toString().equals(title)) {
				menu.performItemClick(row, i, i);
				return;
			}
		}
		// Titles must match exactly, or the test fails here.
		throw new AssertionError("no menu row " + title);
	}

	/** A finger down and up on the view; then the main looper runs what it posted. */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// Both events land at (1,1) with one timestamp, so they read as a tap, not a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the app's clock (pages ignore taps that follow the last one too soon). */
	protected static void pass(int seconds) {
		// Advances the looper's clock and runs the tasks that fall due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Asks the box itself, as its web interface answers anyone. */
	protected String boxGet(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + box.getPort() + path).openConnection();
		// These credentials must match the ones given to the box in startBox.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("root:secret".getBytes()));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void startMaker(String version) throws Exception {
		// Fixed port 18090, which must be the port the app's strings name.
		maker = new MakerServerStandIn(18090, version, new File("stubs/data/notice.json"));
		maker.start();
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	protected static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idles first, so work already posted can make the condition true before any wait.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Checked after the condition, so a last look is taken before the test fails.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	/** Waits for the next activity the app starts and returns its intent. */
	protected static Intent nextStarted(long timeoutMs) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// An array holder, because the anonymous Callable can only capture effectively final
		// locals. Each check consumes one started intent.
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
		// setup() runs create, start and resume, so the activity is visible when returned.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static SplashActivity startSplash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}
}
