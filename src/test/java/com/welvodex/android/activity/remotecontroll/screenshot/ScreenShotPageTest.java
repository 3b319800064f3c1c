/*
 * Drives the screenshot page of the home activity against the box and checks each outcome in turn.
 * A denied storage permission leaves the image empty. With a wrong password the download fails and
 * a toast says so, and saving with no picture shows a failure dialog. With the right password,
 * refreshing shows a bright picture, and refreshing after the box goes to standby shows a dark
 * one. A plain file in place of the picture folder makes saving fail, and then a real save writes
 * one JPEG, reports it to the media scanner and shows a success dialog. The steps share the
 * activity and the static host password, so their order matters.
 */
package com.welvodex.android.activity.remotecontroll.screenshot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;
import com.welvodex.android.host.HostFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotPageTest extends RemoteControlTestBase {

	/**
	 * Both permissions are answered together, and onRequestPermissionsResult gets one result per
	 * entry in this order.
	 */
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

	/** The user's answer, handed to the activity as the framework does after the request. */
	private static void answer(HomeActivity activity, int result) {
		// Checks that the page actually asked, with request code 1, before answering. The grant
		// goes onto the application shadow first, so a later permission check agrees with the
		// result the callback reports.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(1, STORAGE, new int[] { result, result });
	}

	/**
	 * Sums red, green and blue at pixel (10, 10), giving 0 to 765, or -1 when no picture is shown.
	 * BoxStandIn paints black in standby, which sums to 0. Otherwise it paints a colour with
	 * brightness 0.8 and saturation 0.6, whose channels sum to at least 204 + 82 + 82 = 368. That
	 * is why the thresholds are below 30 and above 100.
	 */
	private static int brightness(HomeActivity activity) {
		ImageView image = (ImageView) activity.findViewById(R.id.screen_shot_img);
		if (image.getDrawable() == null) return -1;
		// The cast holds only while the page shows its picture as a BitmapDrawable.
		int pixel = ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(10, 10);
		return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
	}

	private static String dialogTitle() {
		// Reads the latest dialog shown, so each call must come right after the touch that opens
		// the dialog it checks.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_title)).getText().toString();
	}

	@Test
	public void askedForStorageThenShowsRefreshesAndSavesThePicture() throws Exception {
		startBox(false);
		HomeActivity activity = open("SCREEN SHOT", R.id.screen_shot_img);
		answer(activity, PackageManager.PERMISSION_DENIED);
		settle(1000);
		assertEquals(-1, brightness(activity));

		// Leaving for another page and coming back lets the page take a second permission answer.
		item(activity, "MESSAGE", R.id.message_editText);
		item(activity, "SCREEN SHOT", R.id.screen_shot_img);
		// A wrong password fails the box's Basic auth check, so the download fails. The password
		// is restored before the next download.
		HostFactory.host.passWord = "wrong";
		answer(activity, PackageManager.PERMISSION_GRANTED);
		waitFor("the failed download", 20000, () -> activity.getString(R.string.capture_fail).equals(ShadowToast.getTextOfLatestToast()));
		HostFactory.host.passWord = "secret";
		touch(activity.findViewById(R.id.screen_shot_save_btn));
		// Saving before any picture has loaded must fail.
		assertEquals("no picture, nothing saved", activity.getString(R.string.screen_shot_save_fail), dialogTitle());
		touch(activity.findViewById(R.id.screen_shot_refresh_btn));
		waitFor("the box's picture", 20000, () -> brightness(activity) > 100);

		// newstate 0 toggles standby, and the bright picture above shows the box was running, so
		// this puts it into standby.
		boxGet("/api/powerstate?newstate=0");
		touch(activity.findViewById(R.id.screen_shot_refresh_btn));
		// The >= 0 check keeps -1, meaning no picture, from passing.
		waitFor("the standby picture", 20000, () -> brightness(activity) >= 0 && brightness(activity) < 30);

		// An ordinary file where the folder should be means the folder cannot be made. Deleting
		// first lets createNewFile return true.
		File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Vu+");
		folder.delete();
		assertTrue(folder.createNewFile());
		touch(activity.findViewById(R.id.screen_shot_save_btn));
		assertEquals("a folder that can't be made", activity.getString(R.string.screen_shot_save_fail), dialogTitle());
		// Removes that file so the next save can create the folder.
		folder.delete();

		touch(activity.findViewById(R.id.screen_shot_save_btn));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Pictures/Vu+").listFiles();
		assertEquals(1, saved.length);
		byte[] jpeg = Files.readAllBytes(saved[0].toPath());
		// Every JPEG starts with the bytes FF D8.
		assertEquals((byte) 0xff, jpeg[0]);
		assertEquals((byte) 0xd8, jpeg[1]);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
		assertEquals(activity.getString(R.string.screen_shot_save_success), dialogTitle());
	}
}
