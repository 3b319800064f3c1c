package com.welvodex.android.activity.remotecontroll.channel;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.activity.home.HomeActivity;
import com.welvodex.android.activity.remotecontroll.RemoteControlTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelListPageTest extends RemoteControlTestBase {

	/** Number, name and event of a row as shown. */
	private static String row(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		return (((TextView) row.findViewById(R.id.channel_list_channel_number)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.channel_list_channel_name)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.channel_list_service_name)).getText()).replaceAll(" +\\|", "|");
	}

	private static void click(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	@Test
	public void listsBouquetsWithTheirEventsAndZapsOnATap() throws Exception {
		startBox(false);
		HomeActivity activity = open("CHANNEL LIST", R.id.channel_list_listview);
		ListView list = (ListView) activity.findViewById(R.id.channel_list_listview);
		waitFor("the first bouquet", 20000, () -> "Favourites (TV)".equals(text(activity, R.id.channel_list_bouquets_text)));
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("0|     Germany|", row(list, 0));
		assertEquals("1|Das Erste HD|Tagesschau extra", row(list, 1));
		assertEquals("5|Rai 1 HD|Techetechete", row(list, 6));

		touch(activity.findViewById(R.id.channel_list_channel_layout));
		ListView bouquets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.bouquets_listview);
		assertEquals(5, bouquets.getAdapter().getCount());
		click(bouquets, 1);
		waitFor("the News bouquet", 20000, () -> "News".equals(text(activity, R.id.channel_list_bouquets_text)));
		ListView news = (ListView) activity.findViewById(R.id.channel_list_listview);
		assertEquals("1|Euronews|Euronews Now", row(news, 0));

		click(news, 0);
		waitFor("the box to zap", 20000, () -> "Euronews".equals(status().getString("currservice_station")));
	}
}
