package com.welvodex.android.activity.remotecontroll.message;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.Spinner;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessagePageTest extends RemoteControlTestBase {

	@Test
	public void sendsTextTypeAndTimeoutAndAnEmptyTextGetsItsMessage() throws Exception {
		startBox(false);
		HomeActivity activity = open("MESSAGE", R.id.message_editText);
		touch(activity.findViewById(R.id.send_message_textview));
		assertEquals(activity.getString(R.string.message_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(box.messages.isEmpty());

		((EditText) activity.findViewById(R.id.message_editText)).setText("Tee & Kuchen");
		((EditText) activity.findViewById(R.id.duration_editText)).setText("10");
		((Spinner) activity.findViewById(R.id.type_spinner)).setSelection(1);
		settle(0);
		touch(activity.findViewById(R.id.send_message_textview));
		assertEquals(Arrays.asList("Tee & Kuchen (type 1, timeout 10)"), box.messages);
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
