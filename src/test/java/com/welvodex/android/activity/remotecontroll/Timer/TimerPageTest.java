package com.welvodex.android.activity.remotecontroll.Timer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;
import com.welvodex.android.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TimerPageTest extends RemoteControlTestBase {

	/**
	 * Service references the box reports for the channels the tests pick. The tests compare them
	 * to the serviceref of the saved timer.
	 */
	private static final String ARD = "1:0:19:283D:3FB:1:C00000:0:0:0:", ZDF = "1:0:19:2B66:3F3:1:C00000:0:0:0:";
	private static final String EURONEWS = "1:0:1:2B5C:2F8:13E:820000:0:0:0:";
	/**
	 * Day buttons of the add/edit dialog, Monday first. days() relies on this order for its
	 * string, and the repeated mask counts its bits in the same order.
	 */
	private static final int[] DAYS = { R.id.timer_dialog_mo_btn, R.id.timer_dialog_tu_btn, R.id.timer_dialog_we_btn,
			R.id.timer_dialog_th_btn, R.id.timer_dialog_fr_btn, R.id.timer_dialog_sa_btn, R.id.timer_dialog_su_btn };
	/**
	 * The same seven days as shown on each list row, also Monday first.
	 */
	private static final int[] ROW_DAYS = { R.id.timer_mo_btn, R.id.timer_tu_btn, R.id.timer_we_btn, R.id.timer_th_btn,
			R.id.timer_fr_btn, R.id.timer_sa_btn, R.id.timer_su_btn };

	/**
	 * Epoch seconds, taken once per test instance. weeklyOnTheBox places its timer around this
	 * moment, so that timer is already running when the list loads.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	/** HomeActivity → REMOTE CONTROL → TIMERS, with the list loaded. */
	private HomeActivity timers(int rows) throws Exception {
		// Waits for an exact adapter count, so a list that is still partly loaded or holds extra
		// timers fails at the waitFor limit instead of passing early.
		HomeActivity activity = section();
		tapMenu(activity, "TIMERS");
		waitRows(activity, rows);
		return activity;
	}

	/**
	 * Looked up on every call, so a list view rebuilt by the page is still found.
	 */
	private static ListView list(HomeActivity activity) {
		return (ListView) activity.findViewById(R.id.timer_listview);
	}

	private static void waitRows(final HomeActivity activity, final int count) throws Exception {
		waitFor(count + " timer rows", 20000, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = list(activity);
				// Both the list and its adapter can still be null right after tapping TIMERS, so
				// they are checked before the count.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** The row showing the named timer. */
	private static View row(HomeActivity activity, String name) {
		// Builds each row afresh through the adapter with no convertView and matches the name text
		// exactly. The row's index is kept in its tag so openDialog can pass it as position and id
		// to performItemClick.
		ListView list = list(activity);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.timer_service_name_text)).getText().toString())) {
				row.setTag(i);
				return row;
			}
		}
		throw new AssertionError("no timer row " + name);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Which of the seven day buttons are lit, as "1"/"0" from Monday. */
	private static String days(View parent, int[] ids) {
		String lit = "";
		for (int id : ids) {
			// Robolectric records which resource a drawable came from. Only the hover drawable
			// counts as lit.
			int res = shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
			lit += res == R.drawable.timer_day_btn_hover ? "1" : "0";
		}
		return lit;
	}

	private static Dialog openDialog(HomeActivity activity, String name) {
		// A null name opens an empty dialog through the add button. Any other name opens the named
		// timer's dialog by clicking its row.
		if (name == null) {
			touch(activity.findViewById(R.id.add_timer_btn));
		} else {
			View row = row(activity, name);
			list(activity).performItemClick(row, (Integer) row.getTag(), (Integer) row.getTag());
			// Runs what the item click posted to the main looper, so the edit dialog is showing
			// before getLatestDialog reads it.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirms the latest dialog is the timer dialog rather than an earlier notice or picker.
		assertNotNull(dialog.findViewById(R.id.timer_dialog_save_btn));
		return dialog;
	}

	/** Opens a string picker by its button, turns it to the value and saves (or cancels). */
	private static void pick(Dialog timerDialog, int button, int value, boolean save) {
		touch(timerDialog.findViewById(button));
		Dialog picker = ShadowDialog.getLatestDialog();
		// Calls the NumberPicker's internal setter with its notify flag set, so the picker's
		// change listener fires as it would after a scroll. A value of 1, for example, selects the
		// second entry.
		ReflectionHelpers.callInstanceMethod(picker.findViewById(R.id.string_picker), "setValueInternal",
				ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
		if (save) {
			picker.findViewById(R.id.timer_stringPicker_dialog_save).performClick();
		} else {
			// Cancelling skips the picker's save handler. The tests then expect the timer dialog
			// to keep its earlier text.
			picker.cancel();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickTime(Dialog timerDialog, int button, Calendar c) {
		touch(timerDialog.findViewById(button));
		Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.timer_datePicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) picker.findViewById(R.id.timer_timePicker)).setHour(c.get(Calendar.HOUR_OF_DAY));
		((TimePicker) picker.findViewById(R.id.timer_timePicker)).setMinute(c.get(Calendar.MINUTE));
		picker.findViewById(R.id.timer_datePicker_dialog_save).performClick();
	}

	/** Tomorrow at the given time, as the pickers set it. */
	private static Calendar tomorrow(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed because the pickers only set minutes.
		// getTimeInMillis()/1000 then equals the begin and end seconds the box stores.
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * Fills in the smallest valid new timer: a name, plus tomorrow from 20:15 to 21:00.
	 */
	private void fillNewTimer(Dialog dialog, String name) {
		((EditText) dialog.findViewById(R.id.timer_dialog_name_edittext)).setText(name);
		pickTime(dialog, R.id.timer_dialog_start_btn, tomorrow(20, 15));
		pickTime(dialog, R.id.timer_dialog_end_btn, tomorrow(21, 0));
	}

	private static String notice() {
		// Reads the message of the notice dialog that is stacked on top of the still-open timer
		// dialog.
		return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.base_dialog_msg);
	}

	/** A timer put on the box by another client: running now, disabled, repeated Monday and Sunday. */
	private void weeklyOnTheBox() throws Exception {
		// begin is now-60 and end is now+3600, so the timer is running when listed. repeated=65 is
		// Monday (1) plus Sunday (64), which the row shows as "1000001".
		boxGet("/api/timeradd?sRef=" + ARD + "&begin=" + (now - 60) + "&end=" + (now + 3600)
				+ "&name=Weekly&description=Every%20week&repeated=65&disabled=1");
	}

	private JSONArray boxTimers() throws Exception {
		return new JSONObject(boxGet("/api/timerlist")).getJSONArray("timers");
	}

	private JSONObject boxTimer(String name) throws Exception {
		JSONArray timers = boxTimers();
		for (int i = 0; i < timers.length(); i++) {
			// Returns the first timer with that exact name, and fails the test when there is none.
			if (timers.getJSONObject(i).getString("name").equals(name)) return timers.getJSONObject(i);
		}
		throw new AssertionError("the box has no timer " + name);
	}

	@Test
	public void listsTheBoxTimers() throws Exception {
		// The box starts with two timers, Der Alte and Morgenmagazin, and weeklyOnTheBox adds a
		// third.
		startBox(false);
		weeklyOnTheBox();
		HomeActivity activity = timers(3);
		View row = row(activity, "Der Alte");
		assertEquals("ZDF HD", text(row, R.id.timer_channel_name_text));
		assertEquals("Crime series from Munich.", text(row, R.id.timer_service_description_text));
		JSONObject t = boxTimer("Der Alte");
		// The row shows begin and end in the same pattern, joined by "  -  ". The expected text is
		// therefore built from the box's own begin and end values.
		assertEquals(TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm", t.getString("begin")) + "  -  "
				+ TimeUtil.getTimeFormat("dd.MMM  yyyy,  a hh:mm", t.getString("end")), text(row, R.id.timer_duration_text));
		assertEquals("Waiting", text(row, R.id.tiemr_status_text));
		assertEquals("0000000", days(row, ROW_DAYS));
		// The three states come from the timers' times: Der Alte has not started, Morgenmagazin
		// has finished, and Weekly is running even though it is disabled.
		assertEquals("Finished", text(row(activity, "Morgenmagazin"), R.id.tiemr_status_text));
		row = row(activity, "Weekly");
		assertEquals("Running", text(row, R.id.tiemr_status_text));
		assertEquals("1000001", days(row, ROW_DAYS));
	}

	@Test
	public void cleanupRemovesTheFinishedTimers() throws Exception {
		startBox(false);
		HomeActivity activity = timers(2);
		// Cleanup removes only the finished Morgenmagazin, so the list and the box each drop from
		// two timers to one.
		touch(activity.findViewById(R.id.timer_cleanup_btn));
		waitRows(activity, 1);
		row(activity, "Der Alte");
		assertEquals(1, boxTimers().length());
	}

	@Test
	public void deleteModeDeletesTheTappedTimer() throws Exception {
		startBox(false);
		HomeActivity activity = timers(2);
		// Enters delete mode. The icon tap and then the strip tap on the row delete Der Alte, both
		// in the list and on the box.
		touch(activity.findViewById(R.id.delete_timer_btn));
		View row = row(activity, "Der Alte");
		row.findViewById(R.id.timer_delete_icon_layout).performClick();
		row.findViewById(R.id.timer_delete_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(activity).getAdapter().getCount());
		JSONArray left = boxTimers();
		assertEquals(1, left.length());
		assertEquals("Morgenmagazin", left.getJSONObject(0).getString("name"));

		// The icon is tapped while delete mode is still on. The mode is then switched off and the
		// same row view is rebound through getView, so the row carries the new mode before its
		// strip is clicked.
		row = row(activity, "Morgenmagazin");
		row.findViewById(R.id.timer_delete_icon_layout).performClick();
		touch(activity.findViewById(R.id.delete_timer_btn));
		list(activity).getAdapter().getView((Integer) row.getTag(), row, list(activity));
		row.findViewById(R.id.timer_delete_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("out of delete mode the strip deletes nothing", 1, boxTimers().length());
	}

	@Test
	public void addsATimerWithItsPickers() throws Exception {
		startBox(false);
		HomeActivity activity = timers(2);
		Dialog dialog = openDialog(activity, null);
		// A new timer starts on the first bouquet.
		assertEquals("Favourites (TV)", text(dialog.findViewById(android.R.id.content), R.id.timer_dialog_favourites_btn));
		fillNewTimer(dialog, "Tagesschau");
		((EditText) dialog.findViewById(R.id.timer_dialog_description_edittext)).setText("News & weather at 8");
		// Index 1 picks the News bouquet and then its second channel. Location index 1, tag index
		// 2, action index 1 and after-event index 1 give the texts asserted below.
		pick(dialog, R.id.timer_dialog_favourites_btn, 1, true);
		pick(dialog, R.id.timer_dialog_channel_btn, 1, true);
		pick(dialog, R.id.timer_dialog_location_btn, 1, true);
		pick(dialog, R.id.timer_dialog_tag_btn, 2, true);
		pick(dialog, R.id.timer_dialog_action_btn, 1, true);
		pick(dialog, R.id.timer_dialog_afterevent_btn, 1, true);
		touch(dialog.findViewById(R.id.timer_dialog_mo_btn));
		touch(dialog.findViewById(R.id.timer_dialog_we_btn));
		View content = dialog.findViewById(android.R.id.content);
		assertEquals("News", text(content, R.id.timer_dialog_favourites_btn));
		assertEquals("Das Erste HD", text(content, R.id.timer_dialog_channel_btn));
		assertEquals("/media/hdd/movie/", text(content, R.id.timer_dialog_location_btn));
		assertEquals("News", text(content, R.id.timer_dialog_tag_btn));
		assertEquals("Just Play", text(content, R.id.timer_dialog_action_btn));
		assertEquals("Standby", text(content, R.id.timer_dialog_afterevent_btn));
		touch(dialog.findViewById(R.id.timer_dialog_save_btn));

		assertFalse(dialog.isShowing());
		waitRows(activity, 3);
		// Monday and Wednesday give "1010000" on the row and repeated = 1 + 4 = 5 on the box.
		assertEquals("1010000", days(row(activity, "Tagesschau"), ROW_DAYS));
		JSONObject t = boxTimer("Tagesschau");
		assertEquals(ARD, t.getString("serviceref"));
		assertEquals(tomorrow(20, 15).getTimeInMillis() / 1000, t.getLong("begin"));
		assertEquals(tomorrow(21, 0).getTimeInMillis() / 1000, t.getLong("end"));
		assertEquals("News & weather at 8", t.getString("description"));
		// The after-event picker's index 1 ("Standby") is also the value sent to the box. Auto, at
		// index 0, is sent as 3 (see the edit tests).
		assertEquals(5, t.getInt("repeated"));
		assertEquals(1, t.getInt("justplay"));
		assertEquals(1, t.getInt("afterevent"));
		assertEquals(0, t.getInt("disabled"));
		assertEquals("/media/hdd/movie/", t.getString("dirname"));
		assertEquals("News", t.getString("tags"));
	}

	@Test
	public void aMissingNameOrChannelGetsItsMessage() throws Exception {
		startBox(false);
		// Adds an empty bouquet, which the favourites picker lists at index 2. Choosing it leaves
		// no channel, and the channel button shows "Null".
		boxGet("/bouqueteditor/api/addbouquet?name=Empty&mode=0");
		HomeActivity activity = timers(2);
		Dialog dialog = openDialog(activity, null);
		// Saving with no name shows the name notice. After the name is filled in, saving with no
		// channel shows the channel notice. The dialog stays open and the box still holds two
		// timers.
		touch(dialog.findViewById(R.id.timer_dialog_save_btn));
		assertEquals(activity.getString(R.string.timer_add_dialog_name_error_meg), notice());

		fillNewTimer(dialog, "Nothing on");
		pick(dialog, R.id.timer_dialog_favourites_btn, 2, true);
		assertEquals("Null", text(dialog.findViewById(android.R.id.content), R.id.timer_dialog_channel_btn));
		touch(dialog.findViewById(R.id.timer_dialog_save_btn));
		assertEquals(activity.getString(R.string.timer_add_dialog_channel_error_meg), notice());
		assertTrue(dialog.isShowing());
		assertEquals(2, boxTimers().length());
	}

	@Test
	public void editsTheTappedTimer() throws Exception {
		startBox(false);
		HomeActivity activity = timers(2);
		Dialog dialog = openDialog(activity, "Der Alte");
		View content = dialog.findViewById(android.R.id.content);
		assertEquals("Crime series from Munich.", text(content, R.id.timer_dialog_description_edittext));
		assertEquals("ZDF HD", text(content, R.id.timer_dialog_channel_btn));
		assertEquals("/media/hdd/movie/", text(content, R.id.timer_dialog_location_btn));
		assertEquals("Krimi", text(content, R.id.timer_dialog_tag_btn));
		assertEquals("Record", text(content, R.id.timer_dialog_action_btn));
		assertEquals("Auto", text(content, R.id.timer_dialog_afterevent_btn));
		long begin = boxTimer("Der Alte").getLong("begin");
		((EditText) dialog.findViewById(R.id.timer_dialog_name_edittext)).setText("Der Alte Wdh");
		// The tag picker is cancelled, so the saved timer keeps Krimi. begin and the service
		// reference are unchanged by an edit that only renames the timer.
		pick(dialog, R.id.timer_dialog_tag_btn, 0, false);
		touch(dialog.findViewById(R.id.timer_dialog_save_btn));

		assertFalse(dialog.isShowing());
		waitRows(activity, 2);
		row(activity, "Der Alte Wdh");
		JSONObject t = boxTimer("Der Alte Wdh");
		assertEquals(ZDF, t.getString("serviceref"));
		assertEquals(begin, t.getLong("begin"));
		assertEquals("Krimi", t.getString("tags"));
		assertEquals("/media/hdd/movie/", t.getString("dirname"));
		// The after-event shown as Auto is stored as 3.
		assertEquals(3, t.getInt("afterevent"));
	}

	@Test
	public void aBoxWithoutJsonListsTheSameTimers() throws Exception {
		startBox(true);
		HomeActivity activity = timers(2);
		View row = row(activity, "Morgenmagazin");
		assertEquals("Das Erste HD", text(row, R.id.timer_channel_name_text));
		assertEquals("Finished", text(row, R.id.tiemr_status_text));
		assertEquals("ZDF HD", text(row(activity, "Der Alte"), R.id.timer_channel_name_text));

		Dialog dialog = openDialog(activity, "Morgenmagazin");
		View content = dialog.findViewById(android.R.id.content);
		// A location with a space comes through intact.
		assertEquals("/media/hdd/my records/", text(content, R.id.timer_dialog_location_btn));
		touch(dialog.findViewById(R.id.timer_dialog_tag_btn));
		NumberPicker tags = (NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.string_picker);
		// The tag picker puts "Nothing" before the box's tags.
		assertArrayEquals(new String[] { "Nothing", "Krimi", "News", "Sport" }, tags.getDisplayedValues());
	}

	@Test
	public void anEditKeepsTheDisabledStateAndSendsTheDaysAsShown() throws Exception {
		startBox(false);
		weeklyOnTheBox();
		HomeActivity activity = timers(3);
		Dialog dialog = openDialog(activity, "Weekly");
		// The dialog shows the timer's disabled state, and the save must keep disabled=1.
		assertEquals(R.drawable.timer_disabled_btn,
				shadowOf(dialog.findViewById(R.id.timer_dialog_status_btn).getBackground()).getCreatedFromResId());
		View content = dialog.findViewById(android.R.id.content);
		assertEquals("1000001", days(content, DAYS));
		// From Monday and Sunday, un-tapping Sunday and tapping Friday leaves Monday (1) plus
		// Friday (16), so repeated is 17.
		touch(dialog.findViewById(R.id.timer_dialog_su_btn));
		touch(dialog.findViewById(R.id.timer_dialog_fr_btn));
		touch(dialog.findViewById(R.id.timer_dialog_save_btn));
		waitRows(activity, 3);
		JSONObject t = boxTimer("Weekly");
		assertEquals(17, t.getInt("repeated"));
		assertEquals(1, t.getInt("disabled"));
		assertEquals(ARD, t.getString("serviceref"));
	}

	@Test
	public void aNewBouquetAndCancelledPickersKeepWhatTheDialogShows() throws Exception {
		startBox(false);
		HomeActivity activity = timers(2);
		Dialog dialog = openDialog(activity, null);
		fillNewTimer(dialog, "Late news");
		// The channel is picked first (index 3 shows Euronews). Switching the bouquet afterwards
		// does not replace the channel shown, and the save uses that shown channel.
		pick(dialog, R.id.timer_dialog_channel_btn, 3, true);
		pick(dialog, R.id.timer_dialog_favourites_btn, 1, true);
		// Both pickers are cancelled, so after-event stays Auto (saved as 3) and action stays
		// Record (justplay 0).
		pick(dialog, R.id.timer_dialog_afterevent_btn, 0, false);
		pick(dialog, R.id.timer_dialog_action_btn, 1, false);
		View content = dialog.findViewById(android.R.id.content);
		assertEquals("Euronews", text(content, R.id.timer_dialog_channel_btn));
		assertEquals("Auto", text(content, R.id.timer_dialog_afterevent_btn));
		assertEquals("Record", text(content, R.id.timer_dialog_action_btn));
		touch(dialog.findViewById(R.id.timer_dialog_save_btn));
		waitRows(activity, 3);
		JSONObject t = boxTimer("Late news");
		assertEquals(EURONEWS, t.getString("serviceref"));
		assertEquals(3, t.getInt("afterevent"));
		assertEquals(0, t.getInt("justplay"));
		// When no tag has been picked, an empty tags string is saved.
		assertEquals("", t.getString("tags"));
	}
}
