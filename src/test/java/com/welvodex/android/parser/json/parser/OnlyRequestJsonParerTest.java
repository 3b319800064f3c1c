package com.welvodex.android.parser.json.parser;

import static org.junit.Assert.*;

import com.welvodex.android.AppTestBase;
import com.welvodex.android.R;
import com.welvodex.android.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** How a command's answer becomes success: "result", "Result" lists, and e2state on the XML path. */
@RunWith(RobolectricTestRunner.class)
public class OnlyRequestJsonParerTest extends AppTestBase {

	private boolean send(int path, String key, String param, String type) throws Exception {
		Host host = storeBox("Living room");
		String url = "http://" + host.addr + ":" + host.http_Port + RuntimeEnvironment.getApplication().getString(path) + param;
		return new OnlyRequestJsonParer().execute(url, key, param, type).get();
	}

	@Test
	public void jsonResultAndResultListDecide() throws Exception {
		startBox(false);
		assertTrue(send(R.string.remotecontrol, "result", "352", "remote"));
		assertFalse(send(R.string.send_msg, "result", "", "message"));
		assertTrue(send(R.string.add_bouquet, "Result", "Sport", "addBouquet"));
		assertFalse(send(R.string.delete_bouquet, "Result", "nothing", "deleteBouquet"));
	}

	@Test
	public void xmlBoxE2stateDecides() throws Exception {
		startBox(true);
		assertTrue(send(R.string.remotecontrol, "result", "352", "remote"));
		assertEquals(Arrays.asList("352"), box.remoteKeys);
		assertFalse(send(R.string.send_msg, "result", "", "message"));
		assertTrue(send(R.string.volume_set, "result", "mute", "volume"));
	}
}
