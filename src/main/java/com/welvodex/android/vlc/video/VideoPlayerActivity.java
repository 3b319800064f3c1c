/*
 * Activity that plays a stream with LibVLC. start packs location, title, kind, duration and radio
 * flag into the intent; onCreate either plays a non-live location as given, showing its title and
 * length, or, for the live kind, starts the connection service and resolves the service reference
 * in the background. The static instance lets the connection service end playback, and onDestroy
 * stops the player and that service.
 */
package com.welvodex.android.vlc.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.welvodex.android.R;
import com.welvodex.android.activity.livestream.LiveTVControllerView;
import com.welvodex.android.activity.livestream.TranStreamProxyHandler;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.parser.json.JsonParser;
import com.welvodex.android.parser.xml.XmlParser;
import com.welvodex.android.parser.xml.parser.BouquetXmlParser;
import com.welvodex.android.vlc.util.Strings;

import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * The player screen. "live" gets a service reference (or "null"/"" after a zap: the box's current
 * service) and shows the now/next controller; "movie" and "recording" get a full stream URL.
 */
public class VideoPlayerActivity extends Activity {

	/**
	 * Static and replaced on every onCreate, so only the newest activity's player is reachable
	 * from elsewhere.
	 */
	public static LibVLC mLibVLC;
	private static VideoPlayerActivity mInstance;

	public static void start(Context context, String location, String title, String kind, int duration, boolean isRadio) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("location", location);
		intent.putExtra("title", title);
		intent.putExtra("kind", kind);
		intent.putExtra("duration", duration);
		intent.putExtra("isRadio", isRadio);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);
		mInstance = this;
		mLibVLC = new LibVLC();

		Intent intent = getIntent();
		if ("live".equals(intent.getStringExtra("kind"))) {
			startService(new Intent(this, STBConectionService.class));
			// The radio flag travels as "true" or "false", the form loadMedia compares.
			loadMedia(intent.getStringExtra("location"), String.valueOf(intent.getBooleanExtra("isRadio", false)));
		} else {
			((TextView) findViewById(R.id.channelName)).setText(intent.getStringExtra("title"));
			((TextView) findViewById(R.id.currentTime)).setText(Strings.millisToString(intent.getIntExtra("duration", 0)));
			mLibVLC.playMRL(intent.getStringExtra("location"));
		}
	}

	/**
	 * Plays a service of the box: its stream comes from port 8001 for radio, else from the
	 * transcoding port.
	 */
	public void loadMedia(final String ref, final String isRadio) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// A usable reference is played as is; null, "" and the literal "null" mean asking
				// the box for its current service.
				if (ref != null && !ref.equals("") && !ref.equals("null")) {
					return ref;
				}
				String baseUrl = "http://" + HostFactory.host.addr + ":" + HostFactory.host.http_Port;
				String response = JsonParser.getJsonObject(baseUrl + getString(R.string.statusinfo));
				try {
					// A box without the JSON paths names its current service in its XML web interface.
					if (response.startsWith("<html>") || response.equals("")) {
						BouquetXmlParser current = new BouquetXmlParser();
						XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						xmlReader.setContentHandler(current);
						xmlReader.parse(new InputSource(XmlParser.getSaxParserResponse(baseUrl + getString(R.string.getcurrent_web))));
						// Index 1 is the reference list and its first entry is the current
						// service; an empty list throws and lands in the catch.
						return current.getBouquetArrayList().get(1).get(0);
					}
					// A JSON answer names the service under currservice_serviceref.
					return new JSONObject(response).getString("currservice_serviceref");
				} catch (Exception e) {
					// On failure the empty reference is still played, giving a URL that ends in a
					// slash.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String serviceRef) {
				mLibVLC.playMRL("http://" + HostFactory.host.userName + ":" + HostFactory.host.passWord + "@"
						+ HostFactory.host.addr + ":"
						+ ("true".equals(isRadio) ? "8001" : HostFactory.host.transcording_port) + "/" + serviceRef);
				new LiveTVControllerView(VideoPlayerActivity.this, serviceRef);
			}
		}.execute();
	}

	/**
	 * Called by STBConectionService when the box stops answering: playback ends.
	 */
	public static void encounteredError() {
		if (mInstance != null) {
			Toast.makeText(mInstance, mInstance.getString(R.string.not_connect_msg), Toast.LENGTH_LONG).show();
			mInstance.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLibVLC.stop();
		stopService(new Intent(this, STBConectionService.class));
		// Only a host set to transcoding port 8002 gets TranStreamProxyHandler run on exit; the
		// null check covers the case of no stored host.
		if (HostFactory.host != null && "8002".equals(HostFactory.host.transcording_port)) {
			new TranStreamProxyHandler().execute();
		}
		// Cleared only when it still points here, so a newer player already in front is not
		// forgotten.
		if (mInstance == this) {
			mInstance = null;
		}
	}
}
