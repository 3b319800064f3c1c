package com.welvodex.android.activity.remotecontroll;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Base64;
import java.util.Scanner;

/** Opens the pages of the REMOTE CONTROL section as a user does, against the box stand-in. */
public abstract class RemoteControlTestBase extends AppTestBase {

	/** Stores the started box, then opens HomeActivity → REMOTE CONTROL → item; waits for the view. */
	protected HomeActivity open(String item, int pageView) throws Exception {
		storeBox("Living room");
		HomeActivity activity = home();
		section(activity);
		return item(activity, item, pageView);
	}

	protected static void section(HomeActivity activity) throws Exception {
		activity.findViewById(R.id.remote_control_layout).performClick();
		waitFor("the REMOTE CONTROL menu", 20000, () -> "REMOTE CONTROL".equals(text(activity, R.id.home_submenu_title)));
	}

	protected static HomeActivity item(HomeActivity activity, String item, int pageView) throws Exception {
		tapMenu(activity, item);
		waitFor(item, 20000, () -> activity.findViewById(pageView) != null);
		return activity;
	}

	/** Lets time pass, then runs what it posted to the main looper. */
	protected static void settle(long ms) throws Exception {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down and up on the view. */
	protected static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Asks the box itself, as its web interface answers anyone. */
	protected String boxGet(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + box.getPort() + path).openConnection();
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("root:secret".getBytes()));
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	/** The box's status: volume, muted, inStandby, current service. */
	protected JSONObject status() throws Exception {
		return new JSONObject(boxGet("/api/statusinfo"));
	}
}
