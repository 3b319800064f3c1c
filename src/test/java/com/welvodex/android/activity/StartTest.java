package com.welvodex.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.notification.NotificationActivity;
import com.welvodex.android.host.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	private static Callable<Boolean> dialogShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		};
	}

	@Test
	public void sameVersionReachesHomeWithItsMenu() throws Exception {
		startMaker("1.0");
		startSplash();
		Intent home = nextStarted(10000);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

		HomeActivity activity = launch(HomeActivity.class, home);
		ListView menu = (ListView) activity.findViewById(R.id.HomeItemGridView);
		assertEquals(2, menu.getAdapter().getCount());
		assertEquals("BOX-SETUP", ((TextView) activity.findViewById(R.id.home_submenu_title)).getText().toString());
		assertNotNull("the box setup page is shown", activity.findViewById(R.id.refresh_layout));
		assertEquals(activity.getString(R.string.no_connection), ((TextView) activity.findViewById(R.id.ipAddr)).getText().toString());
	}

	@Test
	public void otherVersionOffersUpdateAndSkipGoesOn() throws Exception {
		startMaker("2.0");
		startSplash();
		waitFor("the update dialog", 10000, dialogShown());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update_dialog_title),
				shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
	}

	@Test
	public void noVersionAnswerLeavesTheStartWaiting() throws Exception {
		startSplash();
		Thread.sleep(3000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noNetworkShowsItsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity splash = started.get();
		waitFor("the network dialog", 5000, dialogShown());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.network_check_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(splash.getString(R.string.setting), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		started.pause().resume();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("back from the settings still offline, the dialog shows again", again != dialog && again.isShowing());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(splash.isFinishing());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void noticeIsNotShownAgainAfterItsCheckbox() throws Exception {
		startMaker("1.0");
		startSplash();
		assertEquals(HomeActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
		Intent notice = nextStarted(5000);
		assertEquals(NotificationActivity.class.getName(), notice.getComponent().getClassName());
		ArrayList<ArrayList<String>> notices = (ArrayList<ArrayList<String>>) notice.getSerializableExtra("noticeInfo");
		assertEquals(2, notices.get(0).size());

		ActivityController<NotificationActivity> turned = Robolectric.buildActivity(NotificationActivity.class, notice).setup();
		turned.recreate();
		NotificationActivity activity = turned.get();
		activity.findViewById(R.id.notice_right).performClick();
		assertEquals("the arrow turns the pager on screen", 1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		((CheckBox) activity.findViewById(R.id.notice_checkbox)).setChecked(true);
		assertTrue(activity.isFinishing());

		startSplash();
		assertEquals(HomeActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
		Thread.sleep(1000);
		assertNull("the notice stays hidden", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noticeFlagsOfAnotherVersionAreDropped() throws Exception {
		SharedPreference pref = new SharedPreference(RuntimeEnvironment.getApplication());
		pref.put("VersionCode", "0");
		pref.put("2", false);
		startMaker("1.0");
		startSplash();
		nextStarted(10000);
		assertEquals(NotificationActivity.class.getName(), nextStarted(5000).getComponent().getClassName());
	}
}
