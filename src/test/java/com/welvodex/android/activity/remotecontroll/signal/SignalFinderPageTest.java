/*
 * Drives the signal finder page against the box. It waits for the tuner line, then checks the SNR,
 * BER and AGC texts, and polling must show zero figures once the box is in standby. After the page
 * is left, polling must stop, which the test shows through a text view it kept hold of. Another
 * case reads the progress bars, which hold the bare percentages.
 */
package com.welvodex.android.activity.remotecontroll.signal;

import static org.junit.Assert.*;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignalFinderPageTest extends RemoteControlTestBase {

	/** Leaves no polling loop behind for later tests, should one fail on the page. */
	@After
	public void stopPolling() {
		// The flag is static, so it outlives each test's activity unless it is cleared here.
		SignalFinderPage.mSignalFlag = false;
	}

	private static int bar(HomeActivity activity, int id) {
		return ((ProgressBar) activity.findViewById(id)).getProgress();
	}

	private HomeActivity openFinder(String tuner) throws Exception {
		HomeActivity activity = open("SIGNAL FINDER", R.id.signal_snr_text);
		// The tuner line is the last text to fill in, so once it matches, the figure texts can be
		// checked straight away.
		waitFor("the box's figures", 20000, () -> tuner.equals(text(activity, R.id.signal_tuner_info_text)));
		assertEquals("82% - 12.31 db (higher is better)", text(activity, R.id.signal_snr_text));
		assertEquals("0% (lower is better)", text(activity, R.id.signal_ber_text));
		assertEquals("94% (higher is better)", text(activity, R.id.signal_agc_text));
		return activity;
	}

	@Test
	public void showsTheBoxFiguresRefreshesThemAndStopsWhenLeft() throws Exception {
		startBox(false);
		HomeActivity activity = openFinder("DVB-S2-Tuner 0");
		boxGet("/api/powerstate?newstate=0");
		// BoxStandIn zeroes snr, ber and agc while in standby, and polling brings those figures
		// onto the page.
		waitFor("the standby figures", 10000, () -> text(activity, R.id.signal_snr_text).startsWith("0% - 0.00 db"));
		assertEquals(0, bar(activity, R.id.signal_agc_progress));

		// The view is kept so it can still be read after the page is left.
		TextView snr = (TextView) activity.findViewById(R.id.signal_snr_text);
		item(activity, "MESSAGE", R.id.message_editText);
		// Toggles the box back to running, so any polling still alive would bring back non-zero
		// figures within the 3 seconds.
		boxGet("/api/powerstate?newstate=0");
		settle(3000);
		assertTrue(snr.getText().toString().startsWith("0% - 0.00 db"));
	}

	@Test
	public void xmlBoxFiguresLoseTheirUnits() throws Exception {
		startBox(true);
		HomeActivity activity = openFinder("None-Tuner None");
		// The bars hold the numbers without the " dB" and " %" units that BoxStandIn's XML signal
		// reply adds.
		assertEquals(82, bar(activity, R.id.signal_snr_progress));
		assertEquals(0, bar(activity, R.id.signal_ber_progress));
		assertEquals(94, bar(activity, R.id.signal_agc_progress));
		// Leaves the page so its polling stops before the test ends.
		item(activity, "MESSAGE", R.id.message_editText);
	}
}
