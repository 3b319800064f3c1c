package com.welvodex.android.activity.remotecontroll.remote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RemotePageTest extends RemoteControlTestBase {

	private HomeActivity openRemote() throws Exception {
		final HomeActivity activity = open("REMOTE", R.id.remote_ok_btn);
		waitFor("the box's volume", 20000, () -> !text(activity, R.id.volume_value_textview).isEmpty());
		return activity;
	}

	private void tap(HomeActivity activity, int id) {
		touch(activity.findViewById(id));
	}

	private static int volumeIcon(HomeActivity activity) {
		return shadowOf(activity.findViewById(R.id.volume_image).getBackground()).getCreatedFromResId();
	}

	@Test
	public void keysReachTheBoxAndAKeyNotTakenShowsTryAgain() throws Exception {
		startBox(false);
		HomeActivity activity = openRemote();
		tap(activity, R.id.remote_1_btn);
		tap(activity, R.id.remote_ok_btn);
		tap(activity, R.id.remote_red_btn);
		assertEquals(Arrays.asList(RemoteCode.REMOTE_1, RemoteCode.REMOTE_OK, RemoteCode.REMOTE_RED), box.remoteKeys);
		assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertNull(ShadowToast.getTextOfLatestToast());

		box.stop();
		tap(activity, R.id.remote_2_btn);
		assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(3, box.remoteKeys.size());
	}

	@Test
	public void powerButtonsChangeThePowerState() throws Exception {
		startBox(false);
		HomeActivity activity = openRemote();
		int[] buttons = { R.id.remote_standby_toggle_btn, R.id.remote_deep_standby_btn, R.id.remote_restart_gui_btn, R.id.remote_restart_btn };
		String[] standby = { "true", "true", "false", "false" };
		for (int i = 0; i < buttons.length; i++) {
			tap(activity, buttons[i]);
			assertEquals("after button " + i, standby[i], status().getString("inStandby"));
		}
	}

	@Test
	public void volumeAndMuteShownAndChangedOnTheBox() throws Exception {
		startBox(false);
		HomeActivity activity = openRemote();
		assertEquals("50", text(activity, R.id.volume_value_textview));
		assertEquals(R.drawable.volume_on, volumeIcon(activity));
		tap(activity, R.id.volume_plus_textview);
		assertEquals("55", text(activity, R.id.volume_value_textview));
		assertEquals(55, status().getInt("volume"));
		tap(activity, R.id.volume_mius_textview);
		assertEquals("50", text(activity, R.id.volume_value_textview));
		assertEquals(50, status().getInt("volume"));
		tap(activity, R.id.volume_image);
		assertEquals("Mute", text(activity, R.id.volume_value_textview));
		assertEquals(R.drawable.volume_off, volumeIcon(activity));
		assertTrue(status().getBoolean("muted"));
	}

	@Test
	public void xmlBoxVolumeAndStepsKeptWithin0To100() throws Exception {
		startBox(true);
		boxGet("/web/vol?set=set98");
		HomeActivity activity = openRemote();
		assertEquals("98", text(activity, R.id.volume_value_textview));
		assertEquals(R.drawable.volume_on, volumeIcon(activity));
		tap(activity, R.id.volume_plus_textview);
		assertEquals("100", text(activity, R.id.volume_value_textview));
		assertTrue(boxGet("/web/vol").contains("<e2current>100</e2current>"));

		boxGet("/web/vol?set=set3");
		item(activity, "MESSAGE", R.id.message_editText);
		item(activity, "REMOTE", R.id.remote_ok_btn);
		waitFor("the box's volume", 20000, () -> "3".equals(text(activity, R.id.volume_value_textview)));
		tap(activity, R.id.volume_mius_textview);
		assertEquals("0", text(activity, R.id.volume_value_textview));
		assertTrue(boxGet("/web/vol").contains("<e2current>0</e2current>"));
	}
}
