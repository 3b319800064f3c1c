package com.welvodex.android.activity.remotecontroll.epg;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EpgTest extends RemoteControlTestBase {
	private static final String DAS_ERSTE = "1:0:19:283D:3FB:1:C00000:0:0:0:";

	private HomeActivity shown;

	/**
	 * Takes the page's window away: a box setup page left showing a found box blocks the main
	 * thread on the serial task queue when it is laid out, and would stall a later test's EPG.
	 */
	@After
	public void closeWindow() {
		if (shown != null) shown.getWindowManager().removeViewImmediate(shown.getWindow().getDecorView());
	}

	private HomeActivity remoteControl(boolean jsonOff) throws Exception {
		startBox(jsonOff);
		HomeActivity activity = shown = section();
		tapMenu(activity, "EPG");
		return activity;
	}

	private HomeActivity openEpg(boolean jsonOff) throws Exception {
		HomeActivity activity = remoteControl(jsonOff);
		waitFor("the grid", 30000, () -> activity.findViewById(R.id.epg_bouquets_text) != null
				&& !text(activity, R.id.epg_bouquets_text).matches("|" + activity.getString(R.string.loading)));
		return activity;
	}

	private static ViewGroup rows(HomeActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.epggroupparent_linearlayout);
	}

	private static TextView cell(HomeActivity activity, int row, int index) {
		return (TextView) ((ViewGroup) ((ViewGroup) rows(activity).getChildAt(row)).getChildAt(0)).getChildAt(index);
	}

	/** The channel column's text and the row's cell titles, joined with "|". */
	private static String row(HomeActivity activity, int row) {
		ViewGroup channel = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.channellayout_allepg)).getChildAt(row);
		StringBuilder b = new StringBuilder(((TextView) channel.getChildAt(0)).getText());
		ViewGroup cells = (ViewGroup) ((ViewGroup) rows(activity).getChildAt(row)).getChildAt(0);
		for (int i = 0; i < cells.getChildCount(); i++) {
			b.append('|').append(((TextView) cells.getChildAt(i)).getText());
		}
		return b.toString();
	}

	private static void send(View view, int action, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 3, y, 0));
	}

	private static void chooseBouquet(HomeActivity activity, String name) throws Exception {
		touch(activity.findViewById(R.id.epg_bouquets_list_layout));
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bouquets_listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (((TextView) item.findViewById(R.id.bouquets_custom_text)).getText().toString().equals(name)) {
				list.performItemClick(item, i, i);
			}
		}
		waitFor("the grid of " + name, 30000, () -> text(activity, R.id.epg_bouquets_text).equals(name));
	}

	/** Drags the channel column up, as far as it goes. */
	private static void dragUp(HomeActivity activity) {
		View scroll = activity.findViewById(R.id.vertical_scroll);
		send(scroll, MotionEvent.ACTION_DOWN, 300);
		send(scroll, MotionEvent.ACTION_MOVE, 0);
		send(scroll, MotionEvent.ACTION_UP, 0);
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The box's own record of a channel's event. */
	private JSONObject event(String ref, String title) throws Exception {
		JSONArray events = new JSONObject(boxGet("/api/epgservice?sRef=" + URLEncoder.encode(ref, "UTF-8"))).getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).getString("title").equals(title)) return events.getJSONObject(i);
		}
		throw new AssertionError("no event " + title);
	}

	private JSONObject timer(String name) throws Exception {
		JSONArray timers = new JSONObject(boxGet("/api/timerlist")).getJSONArray("timers");
		for (int i = 0; i < timers.length(); i++) {
			if (timers.getJSONObject(i).getString("name").equals(name)) return timers.getJSONObject(i);
		}
		return null;
	}

	private static int halfHourPx(HomeActivity activity) {
		return (int) (120 * (activity.getResources().getDisplayMetrics().density / 4 * 3) + 0.5f);
	}

	private static String format(String pattern, long seconds) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}

	@Test
	public void showsTheFirstBouquetsChannelsWithTheirEventsAndTheNowMarker() throws Exception {
		HomeActivity activity = openEpg(false);
		assertEquals("Favourites (TV)", text(activity, R.id.epg_bouquets_text));
		assertEquals(" Germany|No event", row(activity, 0));
		assertEquals("1. Das Erste HD|Tagesschau extra|Tatort|Tagesthemen|No event", row(activity, 1));
		assertEquals("2. ZDF HD|Fussball: Bundesliga|heute journal|Der Alte|No event", row(activity, 2));
		assertEquals(" Italy|No event", row(activity, 5));
		assertEquals("6. Euronews|Euronews Now|Business Line|No event", row(activity, 7));
		// 8 entries: the rest of the page's 15 rows are empty.
		assertEquals(15, rows(activity).getChildCount());
		assertEquals("|", row(activity, 8));

		// The running event's cell starts at the grid's origin and ends at its end; the marker
		// stands "now" (+30 s) into the grid.
		long end = event(DAS_ERSTE, "Tagesschau extra").getLong("begin_timestamp") + 120 * 60;
		int marker = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.timeline_relativelayout).getLayoutParams()).leftMargin;
		float expected = (end - System.currentTimeMillis() / 1000 - 30) / 1800f * halfHourPx(activity);
		assertEquals(expected, cell(activity, 1, 0).getLayoutParams().width - marker, 1.5);
		assertTrue(marker > 0 && marker <= halfHourPx(activity) + 1);
	}

	@Test
	public void theBouquetDropDownReloadsTheGridAndItsEndLoadsTheNext15Channels() throws Exception {
		HomeActivity activity = openEpg(false);
		chooseBouquet(activity, "News");
		assertEquals("1. Euronews|Euronews Now|Business Line|No event", row(activity, 0));
		assertEquals("3. tagesschau24 HD|Nachrichten|Bericht aus Berlin|No event", row(activity, 2));
		assertEquals("15. Euronews Italiano|No event", row(activity, 14));
		assertEquals(15, rows(activity).getChildCount());
		dragUp(activity);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.findViewById(R.id.vertical_scroll).getScrollY() > 0);
		assertEquals("a first release at the end only marks it", 15, rows(activity).getChildCount());
		dragUp(activity);
		waitFor("the next page", 30000, () -> rows(activity).getChildCount() == 30
				&& ((ViewGroup) activity.findViewById(R.id.channellayout_allepg)).getChildCount() == 30);
		assertEquals("16. Euronews Deutsch|No event", row(activity, 15));
		assertEquals("|", row(activity, 29));
		dragUp(activity);
		dragUp(activity);
		dragUp(activity);
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("past the bouquet's end no rows are added", 30, rows(activity).getChildCount());
	}

	@Test
	public void aTappedEventShowsItsDetails() throws Exception {
		HomeActivity activity = openEpg(false);
		touch(cell(activity, 1, 1));
		long begin = event(DAS_ERSTE, "Tatort").getLong("begin_timestamp");
		assertEquals(View.VISIBLE, activity.findViewById(R.id.epg_info_layout).getVisibility());
		assertEquals("Das Erste HD", text(activity, R.id.epg_selected_channel));
		assertEquals(format("E dd.MM yyyy", begin), text(activity, R.id.epg_selected_startdate));
		assertEquals(format("HH:mm", begin), text(activity, R.id.epg_selected_starttime));
		assertEquals("Tatort", text(activity, R.id.epg_selected_service));
		assertEquals(format("a hh:mm", begin) + " - " + format("a hh:mm", begin + 90 * 60), text(activity, R.id.epg_selected_duration));
		touch(activity.findViewById(R.id.epg_info_img));
		assertEquals("Tatort", dialogText(R.id.base_dialog_title));
		assertEquals("Crime series: a case in Muenster.", dialogText(R.id.base_dialog_msg));
	}

	@Test
	public void theTimerIconRecordsTheEventOnTheBox() throws Exception {
		HomeActivity activity = openEpg(false);
		touch(cell(activity, 1, 1));
		touch(activity.findViewById(R.id.epg_timer_img));
		assertEquals(activity.getString(R.string.dialog_msg_sucess), dialogText(R.id.base_dialog_msg));
		JSONObject event = event(DAS_ERSTE, "Tatort");
		JSONObject timer = timer("Tatort");
		assertEquals(DAS_ERSTE, timer.getString("serviceref"));
		assertEquals(event.getInt("id"), timer.getInt("eit"));
		assertEquals(event.getLong("begin_timestamp"), timer.getLong("begin"));
	}

	@Test
	public void theImdbIconOpensTheTitlesSearchInThePage() throws Exception {
		HomeActivity activity = openEpg(false);
		chooseBouquet(activity, "News");
		touch(cell(activity, 3, 2));
		touch(activity.findViewById(R.id.epg_imdb_img));
		WebView web = (WebView) activity.findViewById(R.id.epg_imdb_webview);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.epg_main_layout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.epg_imdb_layout).getVisibility());
		String search = "http://m.imdb.com/find?q=Kochen+%26+Backen";
		assertEquals(search, shadowOf(web).getLastLoadedUrl());

		// A link followed in the page stays in it.
		String title = "http://m.imdb.com/title/tt0806910/";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, title));
		assertEquals(title, shadowOf(web).getLastLoadedUrl());
		activity.findViewById(R.id.webview_exit_img).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.epg_main_layout).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.epg_imdb_layout).getVisibility());
	}

	@Test
	public void eventCellsAreSizedFromStartAndDuration() throws Exception {
		HomeActivity activity = openEpg(false);
		int half = halfHourPx(activity);
		// Later events: duration / 30 min half-hour cells; the row closes with a filling cell.
		assertEquals(3 * half, cell(activity, 1, 1).getLayoutParams().width);
		assertEquals(2 * half, cell(activity, 1, 2).getLayoutParams().width);
		assertEquals(half, cell(activity, 2, 1).getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, cell(activity, 1, 3).getLayoutParams().width);
		// The first cells of two channels differ by the difference of their events' ends.
		long ends = event(DAS_ERSTE, "Tagesschau extra").getLong("begin_timestamp") + 120 * 60
				- (event("1:0:19:2B66:3F3:1:C00000:0:0:0:", "Fussball: Bundesliga").getLong("begin_timestamp") + 150 * 60);
		assertEquals(ends / 1800f * half, cell(activity, 1, 0).getLayoutParams().width - cell(activity, 2, 0).getLayoutParams().width, 1);
		// A section marker or a channel without events gets one 25-hour "No event" cell.
		assertEquals(50 * half, cell(activity, 0, 0).getLayoutParams().width);
	}

	@Test
	public void aBoxWithoutJsonIsReadOverTheXmlPaths() throws Exception {
		HomeActivity activity = openEpg(true);
		assertEquals("1. Das Erste HD|Tagesschau extra|Tatort|Tagesthemen|No event", row(activity, 1));
		assertEquals(3 * halfHourPx(activity), cell(activity, 1, 1).getLayoutParams().width);
		chooseBouquet(activity, "News");
		// The first event's description holds an "&", which the XML parser reads in pieces.
		touch(cell(activity, 2, 1));
		assertEquals("Bericht aus Berlin", text(activity, R.id.epg_selected_service));
		touch(activity.findViewById(R.id.epg_info_img));
		assertEquals("Politics from the capital.", dialogText(R.id.base_dialog_msg));
		// An untitled event keeps its place: the next one shows its own time and is the one recorded.
		assertEquals("4. phoenix HD||Phoenix Runde|Kochen & Backen|No event", row(activity, 3));
		touch(cell(activity, 3, 1));
		Matcher runde = Pattern.compile("<e2eventid>(\\d+)</e2eventid><e2eventstart>(\\d+)</e2eventstart><e2eventduration>\\d+"
				+ "</e2eventduration><e2eventcurrenttime>\\d+</e2eventcurrenttime><e2eventtitle>Phoenix Runde<")
				.matcher(boxGet("/web/epgservice?sRef=" + URLEncoder.encode("1:0:19:2888:40F:1:C00000:0:0:0:", "UTF-8")));
		assertTrue(runde.find());
		assertEquals(format("HH:mm", Long.parseLong(runde.group(2))), text(activity, R.id.epg_selected_starttime));
		touch(activity.findViewById(R.id.epg_timer_img));
		assertEquals(activity.getString(R.string.dialog_msg_sucess), dialogText(R.id.base_dialog_msg));
		assertTrue(boxGet("/web/timerlist").matches("(?s).*<e2servicename>phoenix HD</e2servicename>"
				+ "<e2eit>" + runde.group(1) + "</e2eit><e2name>Phoenix Runde</e2name>.*"));
	}

	@Test
	public void aBoxThatStopsAnsweringFailsTheTimerAndLeadsBackToBoxSetupOnce() throws Exception {
		HomeActivity activity = openEpg(false);
		chooseBouquet(activity, "News");
		touch(cell(activity, 2, 1));
		box.stop();
		box = null;
		touch(activity.findViewById(R.id.epg_timer_img));
		assertEquals(activity.getString(R.string.dialog_msg_fail), dialogText(R.id.base_dialog_msg));

		dragUp(activity);
		dragUp(activity);
		waitFor("the box setup page", 30000, () -> activity.findViewById(R.id.box_gridview) != null);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void leavingWhileTheGridLoadsFreesTheTaskQueue() throws Exception {
		HomeActivity activity = remoteControl(false);
		// Runs the main thread one task at a time, so the page is left after its first row.
		long end = System.currentTimeMillis() + 30000;
		while (rows(activity) == null || rows(activity).getChildCount() == 0) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
			else Thread.sleep(10);
			assertTrue("timed out waiting for the first row", System.currentTimeMillis() < end);
		}
		tapMenu(activity, "MESSAGE");
		Thread.sleep(1000);
		// The next row fails on the left page: back on box setup, whose scan must still run.
		waitFor("the box setup page to find the box", 30000, () -> {
			PullToRefreshGridView view = (PullToRefreshGridView) activity.findViewById(R.id.box_gridview);
			GridView grid = view == null ? null : view.getRefreshableView();
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
		});
		assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
	}
}
