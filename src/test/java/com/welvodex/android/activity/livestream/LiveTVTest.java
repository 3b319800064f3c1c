package com.welvodex.android.activity.livestream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.host.Host;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.vlc.video.STBConectionService;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveTVTest extends AppTestBase {

	private static final String DAS_ERSTE = "1:0:19:283D:3FB:1:C00000:0:0:0:";
	private static final String ZDF = "1:0:19:2B66:3F3:1:C00000:0:0:0:";
	private static final String EURONEWS = "1:0:1:2B5C:2F8:13E:820000:0:0:0:";
	private static final String BAYERN3 = "1:0:2:6F2D:44D:1:C00000:0:0:0:";
	private static final List<String> FAVOURITES = Arrays.asList("Germany", "1 Das Erste HD", "2 ZDF HD", "3 RTL HD",
			"4 arte", "Italy", "5 Rai 1 HD", "6 Euronews");
	private static final List<String> BOUQUETS = Arrays.asList("Favourites (TV)", "News", "All Channel (TV)",
			"Favourites (Radio)", "All Channel (Radio)");

	/** The box's EPG base (the minute it was loaded), in seconds. */
	private long base;
	private HomeActivity activity;

	/** Starts the box, stores it with the given settings, and opens LIVE TV from the home screen. */
	private void liveTv(boolean jsonOff, int zap, int player, String port) throws Exception {
		base = System.currentTimeMillis() / 60000 * 60;
		startBox(jsonOff);
		Host host = storeBox("Box");
		host.zapSwitch = zap;
		host.defaultplayer = player;
		host.transcording_port = port;
		HostFactory.updateHost(host);
		activity = home();
		pass(3);
		activity.findViewById(R.id.live_tv_layout).performClick();
		waitFor("the channel list", 30000, () -> "CHANNEL LIST".equals(text(activity, R.id.home_submenu_title))
				&& list().getAdapter().getCount() > 0 && !text(activity, R.id.bouquets_text).equals(activity.getString(R.string.loading)));
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.HomeItemGridView);
	}

	/** The rows of a list as the user reads them: "number name", or the name alone (numberId 0: none). */
	private static List<String> rows(ListView list, int numberId, int nameId) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			View number = row.findViewById(numberId);
			String name = ((TextView) row.findViewById(nameId)).getText().toString();
			rows.add(number != null && number.getVisibility() == View.VISIBLE ? ((TextView) number).getText() + " " + name : name);
		}
		return rows;
	}

	private static void tap(ListView list, int nameId, String name) {
		pass(3);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(nameId)).getText().toString().equals(name)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private List<String> channels() {
		return rows(list(), R.id.channel_number, R.id.channel_name);
	}

	/** Opens the bouquet drop-down and returns its list. */
	private ListView bouquets() throws Exception {
		activity.findViewById(R.id.live_tv_channel_list_layout)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		return (ListView) shown(R.id.bouquets_listview);
	}

	private void chooseBouquet(final String name) throws Exception {
		tap(bouquets(), R.id.bouquets_custom_text, name);
		waitFor("bouquet " + name, 20000, () -> text(activity, R.id.bouquets_text).equals(name));
	}

	/** A view of the newest shown dialog that has it. */
	private static View shown(int id) throws Exception {
		final View[] view = new View[1];
		waitFor("a dialog with " + id, 20000, () -> {
			List<Dialog> dialogs = ShadowDialog.getShownDialogs();
			for (int i = dialogs.size() - 1; i >= 0 && view[0] == null; i--) {
				if (dialogs.get(i).isShowing()) view[0] = dialogs.get(i).findViewById(id);
			}
			return view[0] != null;
		});
		return view[0];
	}

	/** Taps a channel and opens the player the app starts. */
	private ActivityController<VideoPlayerActivity> watch(String channel) throws Exception {
		tap(list(), R.id.channel_name, channel);
		Intent intent = nextStarted(20000);
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
		waitFor("playback", 20000, () -> VideoPlayerActivity.mLibVLC.isPlaying() && VideoPlayerActivity.mLibVLC.getMrl() != null);
		return player;
	}

	private static String stream(String port, String ref) {
		return "http://root:secret@127.0.0.1:" + port + "/" + ref;
	}

	private static String hhmm(long seconds) {
		return new SimpleDateFormat("HH:mm").format(new Date(seconds * 1000));
	}

	private void waitForOverlay(final VideoPlayerActivity player, final String title) throws Exception {
		waitFor("the now/next overlay", 20000, () -> text(player, R.id.currentservicename).equals(title));
	}

	/** Opens the change-channel dialog and chooses a bouquet; returns its channel list. */
	private ListView serviceDialog(VideoPlayerActivity player, String bouquet) throws Exception {
		player.findViewById(R.id.livestream_serviece_icon).performClick();
		ListView services = (ListView) shown(R.id.service_list);
		waitFor("the bouquets", 20000, () -> services.getAdapter() != null && services.getAdapter().getCount() > 0);
		assertEquals(BOUQUETS, rows(services, 0, R.id.service_dialog_channel));
		tap(services, R.id.service_dialog_channel, bouquet);
		waitFor("the channels of " + bouquet, 20000, () -> ((TextView) services.getRootView().findViewById(R.id.livestream_service_dialog_title)).getText().toString().equals(bouquet));
		return services;
	}

	@Test
	public void listsBouquetsAndTheirNumberedChannels() throws Exception {
		liveTv(false, 0, 0, "8001");
		assertEquals("Favourites (TV)", text(activity, R.id.bouquets_text));
		assertEquals(FAVOURITES, channels());
		assertEquals(BOUQUETS, rows(bouquets(), 0, R.id.bouquets_custom_text));
		chooseBouquet("All Channel (Radio)");
		assertEquals(Arrays.asList("1 Bayern 3", "2 Rai Radio 1"), channels());
	}

	@Test
	public void withZapOnTheBoxSwitchesAndThePlayerPlaysItsCurrentService() throws Exception {
		liveTv(false, 1, 0, "8001");
		VideoPlayerActivity player = watch("Euronews").get();
		assertEquals(stream("8001", EURONEWS), VideoPlayerActivity.mLibVLC.getMrl());
		waitForOverlay(player, "Euronews Now");
	}

	@Test
	public void anExternalPlayerGetsTheStreamUrl() throws Exception {
		liveTv(false, 0, 3, "8001");
		tap(list(), R.id.channel_name, "arte");
		Intent intent = nextStarted(20000);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("org.videolan.vlc", intent.getPackage());
		assertEquals(stream("8001", "1:0:1:6DCA:44D:1:C00000:0:0:0:"), intent.getDataString());
	}

	@Test
	public void theOverlayShowsNowAndNextAndTheInfoDialog() throws Exception {
		liveTv(false, 0, 0, "8001");
		VideoPlayerActivity player = watch("Das Erste HD").get();
		waitForOverlay(player, "Tagesschau extra");
		assertEquals("Das Erste HD", text(player, R.id.channelName));
		assertEquals(hhmm(base - 1800), text(player, R.id.currentstartime));
		assertEquals("Tatort", text(player, R.id.nextservicename));
		assertEquals(hhmm(base + 5400), text(player, R.id.nextstarttime));
		assertEquals("+90min", text(player, R.id.nextremaining));
		ProgressBar progress = (ProgressBar) player.findViewById(R.id.mediacontroller_progress);
		assertEquals(7200, progress.getMax());
		assertTrue(progress.getProgress() >= 1800);
		assertEquals("+" + (7200 - progress.getProgress()) / 60 + "min", text(player, R.id.currentremaining));

		player.findViewById(R.id.info_icon).performClick();
		View dialog = shown(R.id.detaileView_ChannelName).getRootView();
		assertEquals("Das Erste HD", ((TextView) dialog.findViewById(R.id.detaileView_ChannelName)).getText().toString());
		assertEquals(hhmm(base + 5400), ((TextView) dialog.findViewById(R.id.detaileView_CurrentEndTime)).getText().toString());
		assertEquals(hhmm(base + 10800), ((TextView) dialog.findViewById(R.id.detaileView_NextEndTime)).getText().toString());
		assertEquals("Crime series: a case in Muenster.",
				((TextView) dialog.findViewById(R.id.detaileView_Nextdescription)).getText().toString());
	}

	@Test
	public void theServiceListInThePlayerChangesTheChannel() throws Exception {
		liveTv(false, 0, 0, "8001");
		VideoPlayerActivity player = watch("Das Erste HD").get();
		ListView services = serviceDialog(player, "News");
		assertEquals(Arrays.asList("Euronews", "Das Erste HD"),
				rows(services, 0, R.id.service_dialog_channel).subList(0, 2));
		assertEquals(hhmm(base - 300) + " - Euronews Now (+125min)",
				((TextView) services.getAdapter().getView(0, null, services).findViewById(R.id.service_dialog_subchannel)).getText().toString());
		tap(services, R.id.service_dialog_channel, "Euronews");
		waitForOverlay(player, "Euronews Now");
		assertEquals(stream("8001", EURONEWS), VideoPlayerActivity.mLibVLC.getMrl());
	}

	@Test
	public void withZapOnTheServiceListZapsTheBoxFirst() throws Exception {
		liveTv(false, 1, 0, "8001");
		VideoPlayerActivity player = watch("Das Erste HD").get();
		tap(serviceDialog(player, "All Channel (TV)"), R.id.service_dialog_channel, "ZDF HD");
		waitForOverlay(player, "Fussball: Bundesliga");
		assertEquals(stream("8001", ZDF), VideoPlayerActivity.mLibVLC.getMrl());
	}

	@Test
	public void aTappedChannelPlaysFromTheTranscodingPortOrRadioFrom8001() throws Exception {
		liveTv(false, 0, 0, "8002");
		final List<String> stops = new ArrayList<String>();
		final ServerSocket transcoder = new ServerSocket(8002, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = transcoder.accept()) {
				stops.add(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
				s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes());
			} catch (Exception e) {
			}
		}).start();
		try {
			ActivityController<VideoPlayerActivity> player = watch("ZDF HD");
			assertEquals(stream("8002", ZDF), VideoPlayerActivity.mLibVLC.getMrl());
			player.pause().stop().destroy();
			assertFalse(VideoPlayerActivity.mLibVLC.isPlaying());
			waitFor("the transcoder release", 20000, () -> stops.size() == 1);
			assertEquals("GET /live?cmd=stop HTTP/1.1", stops.get(0));
		} finally {
			transcoder.close();
		}
		chooseBouquet("Favourites (Radio)");
		watch("Bayern 3");
		assertEquals(stream("8001", BAYERN3), VideoPlayerActivity.mLibVLC.getMrl());
	}

	@Test
	public void whenTheBoxStopsAnsweringPlaybackEnds() throws Exception {
		liveTv(false, 0, 0, "8001");
		VideoPlayerActivity player = watch("ZDF HD").get();
		Application app = RuntimeEnvironment.getApplication();
		Intent watchdog = shadowOf(app).getNextStartedService();
		assertEquals(STBConectionService.class.getName(), watchdog.getComponent().getClassName());
		box.stop();
		box = null;
		Robolectric.buildService(STBConectionService.class, watchdog).create().startCommand(0, 1);
		waitFor("playback to end", 20000, () -> player.isFinishing());
		assertEquals(player.getString(R.string.not_connect_msg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aBoxWithoutJsonPathsGivesTheSameListsAndPlaysWhatItZapsTo() throws Exception {
		liveTv(true, 1, 0, "8001");
		assertEquals(FAVOURITES, channels());
		assertEquals(BOUQUETS, rows(bouquets(), 0, R.id.bouquets_custom_text));
		chooseBouquet("News");
		VideoPlayerActivity player = watch("Euronews").get();
		assertEquals(stream("8001", EURONEWS), VideoPlayerActivity.mLibVLC.getMrl());
		waitForOverlay(player, "Euronews Now");
		ListView services = serviceDialog(player, "Favourites (TV)");
		View rtl = services.getAdapter().getView(3, null, services);
		assertEquals("RTL HD", ((TextView) rtl.findViewById(R.id.service_dialog_channel)).getText().toString());
		assertEquals(hhmm(base - 1200) + " - Wer wird Millionaer? (+140min)",
				((TextView) rtl.findViewById(R.id.service_dialog_subchannel)).getText().toString());
	}
}
