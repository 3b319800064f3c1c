package com.welvodex.android.activity.appinfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest extends AppTestBase {
	private HomeActivity a;

	/** HomeActivity → APP INFO → the given page, with a stored box that answers. */
	private void open(String page, int viewId) throws Exception {
		startBox(false);
		storeBox("Box");
		a = home();
		a.findViewById(R.id.app_info_layout).performClick();
		waitFor("the app info menu", 20000, () -> "APP INFO".equals(text(a, R.id.home_submenu_title)));
		tapMenu(a, page);
		waitFor("the " + page + " page", 20000, () -> a.findViewById(viewId) != null);
	}

	@Test
	public void versionPageShowsBothVersionsAndOpensTheMarket() throws Exception {
		startMaker("2.1");
		open("VERSION", R.id.version_appstore_btn);
		assertEquals("1.0", text(a, R.id.version_current_btn));
		waitFor("the announced version", 20000, () -> "2.1".equals(text(a, R.id.version_appstore_btn)));
		touch(a.findViewById(R.id.version_update_btn));
		Intent market = nextStarted(5000);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.welvodex.android", market.getDataString());
	}

	@Test
	public void inquiryAsksForThePhoneStateAndMailsTheBoxDetails() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		open("INQUIRY", R.id.send_email_btn);
		PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		assertEquals(2, asked.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.READ_PHONE_STATE }, asked.requestedPermissions);
		assertEquals("the permission dialog", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
		touch(a.findViewById(R.id.send_email_btn));
		assertNull("the button waits for the answer", shadowOf(app).getNextStartedActivity());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		a.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
		touch(a.findViewById(R.id.send_email_btn));
		Intent chooser = nextStarted(20000);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith(a.getString(R.string.inquiry_message_msg)));
		assertTrue(body, body.contains("Model: " + Build.MODEL + "   OS Version: " + Build.VERSION.RELEASE + " App Version: 1.0"));
		assertTrue(body, body.contains("STB Model: Duo2  STB Version: vti 11.2"));
	}
}
