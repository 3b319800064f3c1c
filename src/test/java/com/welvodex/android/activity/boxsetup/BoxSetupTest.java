package com.welvodex.android.activity.boxsetup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.host.Host;
import com.welvodex.android.host.HostFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class BoxSetupTest extends AppTestBase {

	private static GridView grid(HomeActivity activity) {
		return ((PullToRefreshGridView) activity.findViewById(R.id.box_gridview)).getRefreshableView();
	}

	private static Callable<Boolean> found(final HomeActivity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				GridView grid = grid(activity);
				return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
			}
		};
	}

	private static void fill(HomeActivity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private void save(final HomeActivity activity) throws Exception {
		activity.findViewById(R.id.config_save_btn).performClick();
	}

	private HomeActivity addBoxFromGrid(String password) throws Exception {
		final HomeActivity activity = home();
		waitFor("the box to be found", 15000, found(activity));
		GridView grid = grid(activity);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals("127.0.0.1", text(activity, R.id.host_ipaddr_editText));
		fill(activity, R.id.label_editText, "Living room");
		fill(activity, R.id.webinterface_port_editText, "" + box.getPort());
		fill(activity, R.id.password_editText, password);
		save(activity);
		return activity;
	}

	private static Callable<Boolean> stored() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return HostFactory.host != null;
			}
		};
	}

	@Test
	public void discoversTheBoxAndScansAgainOnRefresh() throws Exception {
		startBox(false);
		HomeActivity activity = home();
		waitFor("the box to be found", 15000, found(activity));
		View cell = grid(activity).getAdapter().getView(0, null, grid(activity));
		assertTrue(((TextView) cell.findViewById(R.id.box_name)).getText().toString().startsWith("duo2"));
		assertEquals(R.drawable.vuduo2_box_light,
				shadowOf(cell.findViewById(R.id.box_image).getBackground()).getCreatedFromResId());

		final View refresh = activity.findViewById(R.id.refresh_btn);
		refresh.performClick();
		assertFalse(refresh.isEnabled());
		waitFor("the scan to end", 15000, new Callable<Boolean>() {
			public Boolean call() {
				return refresh.isEnabled();
			}
		});
		assertTrue(grid(activity).getAdapter().getCount() > 0);

		final PullToRefreshGridView pull = (PullToRefreshGridView) activity.findViewById(R.id.box_gridview);
		long t = android.os.SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 30; y <= 600; y += 30) {
			pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, 50, 600, 0));
		assertTrue(pull.isRefreshing());
		waitFor("the pulled scan to end", 15000, () -> !pull.isRefreshing());
		assertTrue(grid(activity).getAdapter().getCount() > 0);
	}

	@Test
	public void aSecondPageOpenedWithoutWifiHidesItsSpinnerAndScansOnRefresh() throws Exception {
		startBox(false);
		home();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		HomeActivity activity = home();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.box_search_dialog_1).getVisibility());

		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		View refresh = activity.findViewById(R.id.refresh_btn);
		refresh.performClick();
		waitFor("the box to be found", 15000, found(activity));
		assertTrue(refresh.isEnabled());
	}

	@Test
	public void addsTheFoundBoxAndPingsTheMakersServer() throws Exception {
		startMaker("1.0");
		startBox(false);
		HomeActivity activity = addBoxFromGrid("secret");
		waitFor("the box to be stored", 20000, stored());
		assertEquals("Living room(127.0.0.1)", text(activity, R.id.ipAddr));
		ArrayList<Host> hosts = HostFactory.getHosts(activity);
		assertEquals(1, hosts.size());
		assertEquals("" + box.getPort(), hosts.get(0).http_Port);
		waitFor("the box-info ping", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return maker.pings.size() == 1;
			}
		});
		assertTrue(maker.pings.get(0), maker.pings.get(0).startsWith("GET a="));
	}

	@Test
	public void blankFieldsAreRefused() throws Exception {
		HomeActivity activity = home();
		activity.findViewById(R.id.configuration_right).performClick();
		String[][] cases = {
				{ "" + R.id.label_editText, "Label can't be blank." },
				{ "" + R.id.host_ipaddr_editText, "IP-Address can't be blank." },
				{ "" + R.id.webinterface_port_editText, "Webinterface Port can't be blank." },
				{ "" + R.id.username_editText, "Username can't be blank." } };
		fill(activity, R.id.host_ipaddr_editText, "127.0.0.1");
		for (String[] c : cases) {
			fill(activity, Integer.parseInt(c[0]), "");
			save(activity);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			fill(activity, Integer.parseInt(c[0]), "x");
		}
		assertNull(HostFactory.host);
	}

	@Test
	public void editsTheStoredBoxAndRefusesAWrongPassword() throws Exception {
		startBox(false);
		storeBox("Old name");
		HomeActivity activity = home();
		activity.findViewById(R.id.configuration_right).performClick();
		assertEquals("Old name", text(activity, R.id.label_editText));
		fill(activity, R.id.label_editText, "New name");
		save(activity);
		waitFor("the change to be stored", 20000, new Callable<Boolean>() {
			public Boolean call() {
				return "New name".equals(HostFactory.host.label);
			}
		});
		assertEquals("New name", HostFactory.getHosts(activity).get(0).label);

		activity.findViewById(R.id.configuration_right).performClick();
		fill(activity, R.id.password_editText, "wrong");
		save(activity);
		waitFor("the connection-fail dialog", 20000, new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.base_dialog_msg) != null
						&& ((TextView) dialog.findViewById(R.id.base_dialog_msg)).getText().toString()
								.equals(activity.getString(R.string.diglog_msg_connection_fail));
			}
		});
		assertNull(HostFactory.host);
	}

	@Test
	public void pagesOpenOnlyWhileTheBoxAnswers() throws Exception {
		startBox(false);
		storeBox("Box");
		HomeActivity activity = home();
		box.stop();
		box = null;
		tapMenu(activity, "SET-TOP-BOXES");
		waitFor("the not-connected message", 20000,
				() -> activity.getString(R.string.not_connect_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull("back on the box setup page", activity.findViewById(R.id.box_gridview));
		assertNull(HostFactory.host);
		assertEquals(0, HostFactory.getHosts(activity).size());
	}

	private void showsBoxInfo(boolean jsonOff) throws Exception {
		startBox(jsonOff);
		storeBox("Box");
		HomeActivity activity = home();
		tapMenu(activity, "BOX INFO");
		waitFor("the box info", 20000, () -> activity.findViewById(R.id.box_info_box_model) != null
				&& !text(activity, R.id.box_info_box_model).isEmpty());
		assertEquals("Duo2", text(activity, R.id.box_info_box_model));
		assertTrue(text(activity, R.id.box_info_brand).toLowerCase().contains("vu"));
		assertFalse(text(activity, R.id.box_info_mac).isEmpty());
		assertEquals("1015708 kB", text(activity, R.id.box_info_total_memory));
		assertEquals("612420 kB", text(activity, R.id.box_info_free_memory));
		assertEquals("3.13.5", text(activity, R.id.box_info_kernel_version));
		assertTrue(text(activity, R.id.box_info_uptime).matches("\\d+d \\d+:\\d\\d"));
	}

	@Test
	public void boxInfoFromTheJsonPath() throws Exception {
		showsBoxInfo(false);
	}

	@Test
	public void boxInfoFromTheXmlPath() throws Exception {
		showsBoxInfo(true);
	}

	@Test
	public void addsABoxWithoutJsonPaths() throws Exception {
		startBox(true);
		addBoxFromGrid("secret");
		waitFor("the box to be stored", 20000, stored());
	}

	@Test
	public void aNewStartFindsTheStoredBox() throws Exception {
		startBox(false);
		storeBox("Kitchen");
		HostFactory.host = null;
		HomeActivity activity = home();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Kitchen", HostFactory.host.label);
		assertTrue(text(activity, R.id.ipAddr).startsWith("Kitchen"));
	}
}
