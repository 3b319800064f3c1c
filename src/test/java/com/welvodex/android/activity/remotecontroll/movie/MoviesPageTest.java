package com.welvodex.android.activity.remotecontroll.movie;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.vlc.video.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MoviesPageTest extends RemoteControlTestBase {

	private static final String TATORT = "/media/hdd/movie/20240112%202015%20-%20Das%20Erste%20HD%20-%20Tatort.ts";

	/** HomeActivity → REMOTE CONTROL → MOVIES on a stored box. */
	private HomeActivity openMovies(boolean jsonOff) throws Exception {
		startBox(jsonOff);
		HomeActivity activity = section();
		tapMenu(activity, "MOVIES");
		return activity;
	}

	private static ListView chooser() throws Exception {
		waitFor("the location chooser", 20000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.movie_select_directory_listview) != null);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.movie_select_directory_listview);
	}

	private HomeActivity openLocation(int position) throws Exception {
		HomeActivity activity = openMovies(false);
		chooser().performItemClick(null, position, position);
		return activity;
	}

	private static String cell(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Waits until the list shows these titles, comma-joined. */
	private static ListView shows(Activity activity, String titles) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.movie_listview);
		waitFor("the titles " + titles, 20000, () -> {
			if (list.getAdapter() == null) return false;
			String shown = "";
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				shown += (i == 0 ? "" : ",") + cell(list, i, R.id.movie_event_name);
			}
			return shown.equals(titles);
		});
		return list;
	}

	private static void assertRow(ListView list, int position, String... texts) {
		int[] ids = { R.id.movie_service_name, R.id.movie_event_name, R.id.movie_service_uhr, R.id.movie_service_minuten,
				R.id.movie_service_discription };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], cell(list, position, ids[i]));
		}
	}

	/** Taps a row, past the page's two-second guard against repeated taps. */
	private static void tap(ListView list, int position) {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static String pathBar(Activity activity) {
		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.movies_path_layout);
		String path = "";
		for (int i = 0; i < bar.getChildCount(); i++) {
			path += "/" + ((TextView) bar.getChildAt(i)).getText();
		}
		return path;
	}

	private void deleteRow(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		row.findViewById(R.id.movie_delete_icon_layout).performClick();
		row.findViewById(R.id.movie_delete_layout).performClick();
	}

	@Test
	public void choosesOneOfTheRecordLocations() throws Exception {
		HomeActivity activity = openMovies(false);
		ListView chooser = chooser();
		assertEquals(2, chooser.getAdapter().getCount());
		assertEquals("/media/hdd/movie/", cell(chooser, 0, R.id.movie_select_directory_text));
		assertEquals("/media/hdd/my records/", cell(chooser, 1, R.id.movie_select_directory_text));
		chooser.performItemClick(null, 1, 1);
		shows(activity, "Techetechete,Holiday 2023");
	}

	@Test
	public void listsRecordingsAndBrowsesFolders() throws Exception {
		HomeActivity activity = openLocation(0);
		ListView list = shows(activity, "Tatort,heute");
		assertRow(list, 0, "Das Erste HD", "Tatort", "20:15 Uhr", "88:30 Minuten", "Crime series: a case in Cologne.");
		assertEquals("/Root/media/hdd/movie", pathBar(activity));

		View folders = activity.findViewById(R.id.movies_path_list_layout);
		assertEquals(View.VISIBLE, folders.getVisibility());
		touch(folders);
		ListView sub = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bouquets_listview);
		assertEquals(1, sub.getAdapter().getCount());
		assertEquals("Docs", cell(sub, 0, R.id.bouquets_custom_text));
		sub.performItemClick(null, 0, 0);
		list = shows(activity, "Wild Europe");
		assertRow(list, 0, "arte", "Wild Europe", "20:15 Uhr", "52:10 Minuten", "Documentary about European wildlife.");
		assertEquals("/Root/media/hdd/movie/Docs", pathBar(activity));

		((LinearLayout) activity.findViewById(R.id.movies_path_layout)).getChildAt(3).performClick();
		shows(activity, "Tatort,heute");
		assertEquals("/Root/media/hdd/movie", pathBar(activity));
	}

	@Test
	public void playsARecording() throws Exception {
		HomeActivity activity = openLocation(0);
		tap(shows(activity, "Tatort,heute"), 0);
		Intent intent = nextStarted(5000);
		assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("recording", intent.getStringExtra("kind"));
		assertEquals(5310000, intent.getIntExtra("duration", 0));
		VideoPlayerActivity player = launch(VideoPlayerActivity.class, intent);
		assertEquals("http://root:secret@127.0.0.1:" + box.getPort() + "/file?file=" + TATORT, VideoPlayerActivity.mLibVLC.getMrl());
		assertEquals("1:28:30", text(player, R.id.currentTime));
	}

	@Test
	public void deletesARecording() throws Exception {
		HomeActivity activity = openLocation(0);
		ListView list = shows(activity, "Tatort,heute");
		touch(activity.findViewById(R.id.movie_delete_btn));
		deleteRow(list, 0);
		shows(activity, "heute");
		String onBox = JsonParser.getJsonObject("http://127.0.0.1:" + box.getPort() + "/api/movielist?dirname=/media/hdd/movie/");
		assertTrue(onBox, onBox.contains("heute") && !onBox.contains("Tatort"));
	}

	@Test
	public void listsFromABoxWithoutJsonPaths() throws Exception {
		HomeActivity activity = openMovies(true);
		ListView chooser = chooser();
		assertEquals("/media/hdd/my records/", cell(chooser, 1, R.id.movie_select_directory_text));
		chooser.performItemClick(null, 0, 0);
		ListView list = shows(activity, "Tatort,heute");
		assertRow(list, 1, "ZDF HD", "heute", "19:00 Uhr", "19:05 Minuten", "News of the day.");
	}

	@Test
	public void streamUrlFollowsTheFileAndTheHostSettings() throws Exception {
		HomeActivity activity = openLocation(1);
		ListView list = shows(activity, "Techetechete,Holiday 2023");
		HostFactory.host.transcording_port = "8002";
		tap(list, 0);
		Intent intent = nextStarted(5000);
		assertEquals("http://root:secret@127.0.0.1:8002/file?file=/media/hdd/my%20records/20240111%202100%20-%20Rai%201%20HD%20-%20Techetechete.ts",
				intent.getStringExtra("location"));
		assertEquals(2700000, intent.getIntExtra("duration", 0));

		list.performItemClick(null, 1, 1);
		assertNull("a second tap at once is ignored", shadowOf(activity.getApplication()).getNextStartedActivity());
		tap(list, 1);
		intent = nextStarted(5000);
		assertEquals("movie", intent.getStringExtra("kind"));
		assertEquals(0, intent.getIntExtra("duration", -1));
		assertEquals("http://root:secret@127.0.0.1:" + box.getPort() + "/file?file=/media/hdd/my%20records/Holiday%202023.mkv", intent.getStringExtra("location"));

		HostFactory.host.defaultplayer = 3;
		tap(list, 1);
		intent = nextStarted(5000);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("org.videolan.vlc", intent.getPackage());
		assertEquals("http://root:secret@127.0.0.1:" + box.getPort() + "/file?file=/media/hdd/my%20records/Holiday%202023.mkv", intent.getDataString());
	}

	@Test
	public void aFailedDeleteKeepsTheRowAndSaysSo() throws Exception {
		HomeActivity activity = openLocation(0);
		ListView list = shows(activity, "Tatort,heute");
		JsonParser.getJsonObject("http://127.0.0.1:" + box.getPort() + "/api/moviedelete?sRef=1:0:0:0:0:0:0:0:0:0:" + TATORT);
		touch(activity.findViewById(R.id.movie_delete_btn));
		deleteRow(list, 0);
		assertEquals(activity.getString(R.string.movie_delete_fail), ShadowToast.getTextOfLatestToast());
		shows(activity, "Tatort,heute");
	}
}
