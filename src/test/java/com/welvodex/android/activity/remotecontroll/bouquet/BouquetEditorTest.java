package com.welvodex.android.activity.remotecontroll.bouquet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;
import com.welvodex.android.parser.json.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BouquetEditorTest extends RemoteControlTestBase {
	/**
	 * Service query for the list of TV bouquets. boxHolds(TV) returns their names in the box's
	 * order.
	 */
	private static final String TV = bouquet("bouquets.tv");
	/**
	 * Set by editor(); the page under test in every helper below.
	 */
	private HomeActivity a;

	/** HomeActivity → REMOTE CONTROL → BOUQUET EDITOR, until the first bouquet's channels show. */
	private void editor(boolean jsonOff) throws Exception {
		startBox(jsonOff);
		a = section();
		tapMenu(a, "BOUQUET EDITOR");
		// Waits until the left list has an adapter, that is, until the first bouquet has loaded.
		waitFor("the bouquet's channels", 20000, () -> list(R.id.bouquet_edit_listview_left) != null
				&& list(R.id.bouquet_edit_listview_left).getAdapter() != null);
	}

	private ListView list(int id) {
		return (ListView) a.findViewById(id);
	}

	/** Touches the view past the page's one-second guard against repeated taps. */
	private void press(int id) {
		// Every button press in these tests goes through this helper, so back-to-back presses are
		// not dropped by the guard.
		pass(2);
		touch(a.findViewById(id));
	}

	/** The text of each row: the given views, "-" for a hidden one. */
	private List<String> rows(int listId, int... ids) {
		// Each row is built afresh through the adapter. For example, a header row whose number and
		// event views are hidden reads "- Germany -".
		ListView list = list(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String s = "";
			for (int id : ids) {
				TextView t = (TextView) row.findViewById(id);
				// The text is trimmed, so surrounding padding in the row text does not affect the
				// comparison.
				s += (s.isEmpty() ? "" : " ") + (t.getVisibility() == View.VISIBLE ? t.getText().toString().trim() : "-");
			}
			rows.add(s);
		}
		return rows;
	}

	private void clickRow(int listId, int nameId, String name) {
		clickRow(list(listId), nameId, name);
	}

	/**
	 * Clicks the first row whose trimmed name matches, then runs the posted main-looper work so
	 * the page reacts before the next step. Fails when no row matches.
	 */
	private static void clickRow(ListView list, int nameId, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(nameId)).getText().toString().trim().equals(name)) {
				list.performItemClick(row, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Picks a row of the drop-down list that is showing. */
	private static void pick(String name) {
		// getShownDialogs also keeps dismissed dialogs, so only one that is still showing and
		// holds the bouquet list is used.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.bouquets_listview) != null) {
				clickRow((ListView) d.findViewById(R.id.bouquets_listview), R.id.bouquets_custom_text, name);
				return;
			}
		}
		throw new AssertionError("no drop-down list");
	}

	/** Answers the edit dialog that is showing: types the name (if given) and presses OK. */
	private void answer(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		// A null name leaves the dialog's field as it is. This is the case for confirm dialogs and
		// for a prefilled rename.
		if (name != null) ((EditText) d.findViewById(R.id.base_dialog_edittext)).setText(name);
		d.findViewById(R.id.base_dialog_bouquet_ok_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The names the box now lists for a service query (bouquets, or a bouquet's channels). */
	private List<String> boxHolds(String sRef) throws Exception {
		// Queries the box directly, bypassing the page. sRef holds spaces and quotes, so it is
		// URL-encoded.
		JSONArray services = new JSONObject(JsonParser.getJsonObject("http://127.0.0.1:" + box.getPort()
				+ "/api/getservices?sRef=" + URLEncoder.encode(sRef, "UTF-8"))).getJSONArray("services");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < services.length(); i++) {
			names.add(services.getJSONObject(i).getString("servicename"));
		}
		return names;
	}

	private static String bouquet(String file) {
		// Builds the query reference for one bouquet file, as used with TV and with the user
		// bouquet files.
		return "1:7:1:0:0:0:0:0:0:0:FROM BOUQUET \"" + file + "\" ORDER BY bouquet";
	}

	private List<String> leftRows() {
		return rows(R.id.bouquet_edit_listview_left, R.id.channel_list_channel_number, R.id.channel_list_channel_name);
	}

	private List<String> rightRows() {
		// Runs pending main-looper work first, so the right list reflects the latest tab or
		// drop-down choice.
		shadowOf(Looper.getMainLooper()).idle();
		return rows(R.id.bouquet_edit_listview_right, R.id.channel_number, R.id.channel_name);
	}

	@Test
	public void listsABouquetsChannelsWithTheirEventsAndSwitchesBouquet() throws Exception {
		editor(false);
		assertEquals("Favourites (TV)", text(a, R.id.bouquet_edit_bouquet_list_text_left));
		List<String> rows = rows(R.id.bouquet_edit_listview_left, R.id.channel_list_channel_number,
				R.id.channel_list_channel_name, R.id.channel_list_service_name);
		// Section headers take no number: arte at index 4 is numbered 4, and Rai 1 HD at index 6
		// is numbered 5.
		assertEquals("- Germany -", rows.get(0));
		assertEquals("1 Das Erste HD Tagesschau extra", rows.get(1));
		assertEquals("4 arte Wild Europe", rows.get(4));
		assertEquals("- Italy -", rows.get(5));
		assertEquals("5 Rai 1 HD Techetechete", rows.get(6));

		// Opens the bouquet drop-down and picks News. The left list then reloads with that
		// bouquet's channels.
		press(R.id.bouquet_edit_bouquet_list_layout_left);
		pick("News");
		waitFor("the News channels", 20000, () -> "News".equals(text(a, R.id.bouquet_edit_bouquet_list_text_left)));
		assertEquals(List.of("1 Euronews", "2 Das Erste HD"), leftRows().subList(0, 2));
	}

	@Test
	public void addsRenamesAndDeletesABouquet() throws Exception {
		editor(false);
		press(R.id.bouquet_edit_add_bouquet_btn);
		// The name keeps its ampersand on the box.
		answer("Kino & Serien");
		assertTrue(boxHolds(TV).contains("Kino & Serien"));
		press(R.id.bouquet_edit_bouquet_list_layout_left);
		pick("Kino & Serien");
		waitFor("the empty bouquet", 20000, () -> "Kino & Serien".equals(text(a, R.id.bouquet_edit_bouquet_list_text_left)));
		assertEquals(0, leftRows().size());

		press(R.id.bouquet_edit_rename_bouquet_btn);
		// The rename dialog comes prefilled with the current bouquet name.
		assertEquals("Kino & Serien", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_edittext)).getText().toString());
		answer("Filme & Serien");
		assertEquals(List.of("Favourites (TV)", "News", "Filme & Serien"), boxHolds(TV));
		// After the rename the page reloads and goes back to its first bouquet.
		assertEquals("the page reloads at the first bouquet", "Favourites (TV)", text(a, R.id.bouquet_edit_bouquet_list_text_left));

		press(R.id.bouquet_edit_bouquet_list_layout_left);
		// The renamed bouquet is chosen again before deleting it, since the delete acts on the
		// chosen bouquet.
		pick("Filme & Serien");
		waitFor("the renamed bouquet", 20000, () -> "Filme & Serien".equals(text(a, R.id.bouquet_edit_bouquet_list_text_left)));
		press(R.id.bouquet_edit_delete_bouquet_btn);
		answer(null);
		assertEquals(List.of("Favourites (TV)", "News"), boxHolds(TV));
	}

	@Test
	public void refusedChangesShowTheirFailMessage() throws Exception {
		editor(false);
		press(R.id.bouquet_edit_add_bouquet_btn);
		// An empty name for a new bouquet and a blank name for a rename each show their fail
		// toast, and the box keeps its two bouquets.
		answer("");
		assertEquals(a.getString(R.string.bouquet_edit_add_bouquet_fail), ShadowToast.getTextOfLatestToast());
		press(R.id.bouquet_edit_rename_bouquet_btn);
		answer(" ");
		assertEquals(a.getString(R.string.bouquet_edit_rename_bouquet_fail), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Favourites (TV)", "News"), boxHolds(TV));
	}

	@Test
	public void removesAChannelFromTheBouquet() throws Exception {
		editor(false);
		// Delete stays disabled until a channel row is chosen.
		assertFalse(a.findViewById(R.id.bouquet_edit_delete_channel_btn).isEnabled());
		clickRow(R.id.bouquet_edit_listview_left, R.id.channel_list_channel_name, "ZDF HD");
		press(R.id.bouquet_edit_delete_channel_btn);
		// The confirm message ends with the chosen channel's name.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_dialog_msg)).getText().toString().endsWith("ZDF HD"));
		answer(null);
		assertEquals(List.of("Germany", "Das Erste HD", "RTL HD", "arte", "Italy", "Rai 1 HD", "Euronews"),
				rows(R.id.bouquet_edit_listview_left, R.id.channel_list_channel_name));
		assertFalse(boxHolds(bouquet("userbouquet.favourites.tv")).contains("ZDF HD"));
		// No row is chosen now: a second tap does nothing.
		assertFalse(a.findViewById(R.id.bouquet_edit_delete_channel_btn).isEnabled());
		press(R.id.bouquet_edit_delete_channel_btn);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * The satellite tab opens on the first satellite, and the provider tab opens on ARD. Each
	 * drop-down then swaps the right list.
	 */
	@Test
	public void listsSatellitesAndProvidersWithTheirChannels() throws Exception {
		editor(false);
		a.findViewById(R.id.bouquet_edit_satellite_and_provider_layout).performClick();
		waitFor("the satellite's channels", 20000, () -> list(R.id.bouquet_edit_listview_right).getAdapter() != null);
		assertEquals("19.2E Astra 1KR/1L/1M/1N", text(a, R.id.bouquet_edit_satellite_and_provider_list_text));
		assertEquals(List.of("1 arte", "2 Das Erste HD", "3 RTL HD", "4 ZDF HD"), rightRows());
		press(R.id.bouquet_edit_satellite_and_provider_list_layout);
		pick("13.0E Hot Bird 13B/13C/13E");
		waitFor("the other satellite", 20000, () -> text(a, R.id.bouquet_edit_satellite_and_provider_list_text).startsWith("13.0E"));
		assertEquals(List.of("1 Euronews", "2 Rai 1 HD"), rightRows());

		press(R.id.bouquet_edit_provider_layout);
		waitFor("the provider's channels", 20000, () -> "ARD".equals(text(a, R.id.bouquet_edit_satellite_and_provider_list_text)));
		assertEquals(List.of("1 arte", "2 Das Erste HD"), rightRows());
		press(R.id.bouquet_edit_satellite_and_provider_list_layout);
		pick("ZDFvision");
		waitFor("the other provider", 20000, () -> "ZDFvision".equals(text(a, R.id.bouquet_edit_satellite_and_provider_list_text)));
		assertEquals(List.of("1 ZDF HD"), rightRows());
	}

	@Test
	public void addsAProviderAsABouquetAndAChannelToTheChosenBouquet() throws Exception {
		editor(false);
		a.findViewById(R.id.bouquet_edit_satellite_and_provider_layout).performClick();
		press(R.id.bouquet_edit_provider_layout);
		waitFor("the provider's channels", 20000, () -> "ARD".equals(text(a, R.id.bouquet_edit_satellite_and_provider_list_text)));
		// Adding the shown provider creates a bouquet named after it, holding the provider's
		// channels.
		press(R.id.bouquet_edit_add_provider_btn);
		answer(null);
		assertEquals(List.of("Favourites (TV)", "News", "ARD"), boxHolds(TV));
		assertEquals(List.of("arte", "Das Erste HD"), boxHolds(bouquet("userbouquet.ard.tv")));
		press(R.id.bouquet_edit_add_provider_btn);
		// A second add of the same provider is refused by the box.
		answer(null);
		assertEquals("a second time the box refuses", a.getString(R.string.bouquet_edit_add_provier_fail), ShadowToast.getTextOfLatestToast());

		// The right bouquet drop-down sets the target for channel adds, shown as "To ARD".
		press(R.id.bouquet_edit_bouquet_list_layout_right);
		pick("ARD");
		assertEquals("To ARD", text(a, R.id.bouquet_edit_add_channel_bouquet_text));
		press(R.id.bouquet_edit_satellite_and_provider_list_layout);
		pick("ZDFvision");
		waitFor("the other provider", 20000, () -> "ZDFvision".equals(text(a, R.id.bouquet_edit_satellite_and_provider_list_text)));
		// Switching provider clears the chosen channel, so add stays disabled until a row is
		// clicked.
		assertFalse(a.findViewById(R.id.bouquet_edit_add_channel_btn).isEnabled());
		clickRow(R.id.bouquet_edit_listview_right, R.id.channel_name, "ZDF HD");
		press(R.id.bouquet_edit_add_channel_btn);
		answer(null);
		assertEquals(List.of("arte", "Das Erste HD", "ZDF HD"), boxHolds(bouquet("userbouquet.ard.tv")));
	}

	@Test
	public void theSatelliteTabDropsTheChannelChoice() throws Exception {
		editor(false);
		a.findViewById(R.id.bouquet_edit_satellite_and_provider_layout).performClick();
		waitFor("the satellite's channels", 20000, () -> list(R.id.bouquet_edit_listview_right).getAdapter() != null);
		clickRow(R.id.bouquet_edit_listview_right, R.id.channel_name, "RTL HD");
		assertTrue(a.findViewById(R.id.bouquet_edit_add_channel_btn).isEnabled());
		// Switching to the satellite tab drops the channel choice as well.
		press(R.id.bouquet_edit_satellite_layout);
		assertFalse(a.findViewById(R.id.bouquet_edit_add_channel_btn).isEnabled());
	}

	@Test
	public void theSameListsAndChangesFromABoxWithoutJsonPaths() throws Exception {
		// With JSON off, the same rows appear. A bouquet added here still shows up in the right
		// drop-down as an add target.
		editor(true);
		assertEquals("Favourites (TV)", text(a, R.id.bouquet_edit_bouquet_list_text_left));
		assertEquals("1 Das Erste HD", leftRows().get(1));
		assertEquals("5 Rai 1 HD", leftRows().get(6));
		press(R.id.bouquet_edit_add_bouquet_btn);
		answer("Films");
		a.findViewById(R.id.bouquet_edit_satellite_and_provider_layout).performClick();
		waitFor("the satellite's channels", 20000, () -> list(R.id.bouquet_edit_listview_right).getAdapter() != null);
		assertEquals(List.of("1 arte", "2 Das Erste HD", "3 RTL HD", "4 ZDF HD"), rightRows());
		press(R.id.bouquet_edit_provider_layout);
		waitFor("the provider's channels", 20000, () -> "ARD".equals(text(a, R.id.bouquet_edit_satellite_and_provider_list_text)));
		assertEquals(List.of("1 arte", "2 Das Erste HD"), rightRows());
		press(R.id.bouquet_edit_bouquet_list_layout_right);
		pick("Films");
		assertEquals("the bouquet added by the XML path", "To Films", text(a, R.id.bouquet_edit_add_channel_bouquet_text));
	}
}
