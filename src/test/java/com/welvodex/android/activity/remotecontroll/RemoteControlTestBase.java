package com.welvodex.android.activity.remotecontroll;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;

import org.json.JSONObject;

/** Opens the pages of the REMOTE CONTROL section as a user does, against the box stand-in. */
public abstract class RemoteControlTestBase extends AppTestBase {

	/** Stores the started box, then opens HomeActivity → REMOTE CONTROL → item; waits for the view. */
	protected HomeActivity open(String item, int pageView) throws Exception {
		return item(section(), item, pageView);
	}

	/** Stores the started box, then opens HomeActivity → REMOTE CONTROL. */
	protected HomeActivity section() throws Exception {
		storeBox("Living room");
		HomeActivity activity = home();
		activity.findViewById(R.id.remote_control_layout).performClick();
		// The submenu title changes only once the section is open, so waiting on it keeps later
		// taps from landing on the home menu.
		waitFor("the REMOTE CONTROL menu", 20000, () -> "REMOTE CONTROL".equals(text(activity, R.id.home_submenu_title)));
		return activity;
	}

	/**
	 * Taps the menu entry and waits up to 20 s for the page's view to exist. It returns the same
	 * activity, so calls can be chained as open() does.
	 */
	protected static HomeActivity item(HomeActivity activity, String item, int pageView) throws Exception {
		tapMenu(activity, item);
		waitFor(item, 20000, () -> activity.findViewById(pageView) != null);
		return activity;
	}

	/** Lets time pass, then runs what it posted to the main looper. */
	protected static void settle(long ms) throws Exception {
		// The sleep gives background work time to finish. idle() then runs whatever it posted to
		// the main looper, which does not run on its own in these tests.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The box's status: volume, muted, inStandby, current service. */
	protected JSONObject status() throws Exception {
		return new JSONObject(boxGet("/api/statusinfo"));
	}
}
