// Stand-in for the set-top box: its HTTP web interface (JSON /api, XML /web, bouquet editor,
// screenshot) with Basic auth, and its mDNS announcement. State is held in memory, seeded from
// stubs/data/box.json; EPG and timer times there are minutes relative to the moment of loading.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInHttp.Reply;
import standin.StandInHttp.Request;

public class BoxStandIn {

	private static final String TV_TYPES = "(type == 1) || (type == 17) || (type == 195) || (type == 25) ORDER BY name";
	private static final String MOVIE_REF = "1:0:0:0:0:0:0:0:0:0:";
	private static final Pattern SATELLITE = Pattern.compile("satellitePosition == (\\d+)");
	private static final Pattern PROVIDER = Pattern.compile("\\(provider == \"?([^\")]*)\"?\\)");

	static class Channel {
		String ref, name, provider;
		int position;
		boolean radio;
	}

	static class Bouquet {
		String ref, name;
		boolean radio;
		List<String> services = new ArrayList<String>();
	}

	static class Event {
		int id, duration;
		long begin;
		String title, description;
	}

	static class Timer {
		String ref, name, description, dirname, tags;
		long begin, end;
		int disabled, repeated, justplay, afterevent, eit;
	}

	static class Movie {
		String file, service, title, description, length;
	}

	/** Messages shown on the screen: "text (type T, timeout S)". */
	public final List<String> messages = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> remoteKeys = Collections.synchronizedList(new ArrayList<String>());

	private final String mUser, mPassword;
	private final boolean mJsonOff;
	private final StandInHttp mHttp;
	private final long mBootTime = now();
	private JmDNS mJmdns;

	private final JSONObject mDevice;
	private final Map<Integer, String> mSatellites = new LinkedHashMap<Integer, String>();
	private final Map<String, Channel> mChannels = new LinkedHashMap<String, Channel>();
	private final List<Bouquet> mBouquets = new ArrayList<Bouquet>();
	private final Map<String, List<Event>> mEvents = new LinkedHashMap<String, List<Event>>();
	private final List<Timer> mTimers = new ArrayList<Timer>();
	private final List<String> mLocations = new ArrayList<String>();
	private final List<String> mTags = new ArrayList<String>();
	private final List<Movie> mMovies = new ArrayList<Movie>();
	private final JSONObject mSignal;
	private int mVolume;
	private boolean mMuted, mStandby;
	private String mCurrent;

	public BoxStandIn(int _port, String _user, String _password, boolean _jsonOff, File _dataFile) throws IOException, JSONException {
		mUser = _user;
		mPassword = _password;
		mJsonOff = _jsonOff;
		JSONObject data = new JSONObject(new String(Files.readAllBytes(_dataFile.toPath()), StandardCharsets.UTF_8));
		mDevice = data.getJSONObject("device");
		JSONArray a = data.getJSONArray("satellites");
		for (int i = 0; i < a.length(); i++) {
			mSatellites.put(a.getJSONObject(i).getInt("position"), a.getJSONObject(i).getString("name"));
		}
		a = data.getJSONArray("channels");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Channel c = new Channel();
			c.ref = o.getString("ref");
			c.name = o.getString("name");
			c.provider = o.getString("provider");
			c.position = o.getInt("position");
			c.radio = o.optBoolean("radio");
			mChannels.put(c.ref, c);
		}
		a = data.getJSONArray("bouquets");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Bouquet b = newBouquet(o.getString("name"), o.getString("file"), o.optBoolean("radio"));
			for (int j = 0; j < o.getJSONArray("services").length(); j++) {
				b.services.add(o.getJSONArray("services").getString(j));
			}
			mBouquets.add(b);
		}
		long base = now() / 60 * 60;
		int id = 1000;
		JSONObject events = data.getJSONObject("events");
		for (Iterator<String> refs = events.keys(); refs.hasNext();) {
			String ref = refs.next();
			List<Event> list = new ArrayList<Event>();
			for (int i = 0; i < events.getJSONArray(ref).length(); i++) {
				JSONObject o = events.getJSONArray(ref).getJSONObject(i);
				Event e = new Event();
				e.id = id++;
				e.begin = base + o.getInt("start") * 60L;
				e.duration = o.getInt("duration") * 60;
				e.title = o.getString("title");
				e.description = o.getString("description");
				list.add(e);
			}
			mEvents.put(ref, list);
		}
		a = data.getJSONArray("timers");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Timer t = new Timer();
			t.ref = o.getString("ref");
			t.name = o.getString("name");
			t.description = o.getString("description");
			t.begin = base + o.getInt("begin") * 60L;
			t.end = base + o.getInt("end") * 60L;
			t.disabled = o.getInt("disabled");
			t.repeated = o.getInt("repeated");
			t.justplay = o.getInt("justplay");
			t.afterevent = o.getInt("afterevent");
			t.dirname = o.getString("dirname");
			t.tags = o.getString("tags");
			mTimers.add(t);
		}
		for (int i = 0; i < data.getJSONArray("locations").length(); i++) {
			mLocations.add(data.getJSONArray("locations").getString(i));
		}
		for (int i = 0; i < data.getJSONArray("tags").length(); i++) {
			mTags.add(data.getJSONArray("tags").getString(i));
		}
		a = data.getJSONArray("movies");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			Movie m = new Movie();
			m.file = o.getString("file");
			m.service = o.getString("service");
			m.title = o.getString("title");
			m.description = o.getString("description");
			m.length = o.getString("length");
			mMovies.add(m);
		}
		mVolume = data.getInt("volume");
		mMuted = data.getBoolean("muted");
		mStandby = data.getBoolean("standby");
		mCurrent = data.getString("current");
		mSignal = data.getJSONObject("signal");
		mHttp = new StandInHttp(_port, new StandInHttp.Handler() {
			@Override
			public Reply handle(Request _request) throws Exception {
				return BoxStandIn.this.handle(_request);
			}
		});
	}

	public void start() throws IOException, JSONException {
		mHttp.start();
		String name = mDevice.getString("devicename");
		mJmdns = JmDNS.create(InetAddress.getLoopbackAddress(), name);
		mJmdns.registerService(ServiceInfo.create("_ssh._tcp.local.", name, getPort(), "enigma2"));
	}

	public void stop() {
		mHttp.stop();
		if (mJmdns != null) {
			try {
				mJmdns.close();
			} catch (IOException e) {
			}
			mJmdns = null;
		}
	}

	public int getPort() {
		return mHttp.getPort();
	}

	public static void main(String[] args) throws Exception {
		BoxStandIn box = new BoxStandIn(Integer.parseInt(args[0]), args[1], args[2],
				args.length > 3 && args[3].equals("--no-json"), new File("stubs/data/box.json"));
		box.start();
		System.out.println("box stand-in on port " + box.getPort());
		new CountDownLatch(1).await();
	}

	private synchronized Reply handle(Request _request) throws Exception {
		if (!authorized(_request.headers.get("authorization"))) {
			Reply reply = html(401, "401 Unauthorized");
			reply.headers.put("WWW-Authenticate", "Basic realm=\"box\"");
			return reply;
		}
		String path = _request.path;
		if (path.equals("/")) return html(200, mDevice.getString("brand") + " " + mDevice.getString("model"));
		if (path.equals("/grab")) return screenshot();
		boolean api = path.startsWith("/api/") || path.startsWith("/bouqueteditor/api/");
		boolean xml = path.startsWith("/web/") || path.startsWith("/bouqueteditor/web/");
		if (!api && !xml) return html(404, "Not found");
		if (api && mJsonOff) return html(path.equals("/api/zap") ? 404 : 200, "Not found");
		boolean editor = path.startsWith("/bouqueteditor/");
		Map<String, String> p = _request.params();
		long now = now();
		String op = path.substring(path.lastIndexOf('/') + 1);
		switch (editor ? "editor:" + op : op) {
		case "getservices":
			return serviceList(xml, services(p.getOrDefault("sRef", "")));
		case "getsatellites": {
			List<String[]> list = new ArrayList<String[]>();
			for (Map.Entry<Integer, String> s : mSatellites.entrySet()) {
				list.add(new String[] { satelliteRef(s.getKey()), s.getValue() });
			}
			if (xml) return serviceList(true, list);
			JSONArray a = new JSONArray();
			for (String[] s : list) {
				a.put(new JSONObject().put("service", s[0]).put("name", s[1]));
			}
			return json(new JSONObject().put("result", true).put("satellites", a));
		}
		case "epgnow": {
			List<String[]> services = new ArrayList<String[]>();
			for (String[] s : services(p.getOrDefault("bRef", ""))) {
				if (mChannels.containsKey(s[0]) || s[0].contains("::")) services.add(s);
			}
			return events(xml, services, null, now, 0);
		}
		case "epgservice": {
			long time = parse(p.get("time"), now);
			long end = time + parse(p.get("endTime"), 1440) * 60;
			String ref = p.getOrDefault("sRef", "");
			List<Event> list = new ArrayList<Event>();
			for (Event e : eventsOf(ref)) {
				if (e.begin + e.duration > time && e.begin < end) list.add(e);
			}
			return events(xml, Collections.singletonList(new String[] { ref, name(ref) }), list, now, 0);
		}
		case "epgservicenow":
		case "epgservicenext": {
			String ref = p.getOrDefault("sRef", "");
			return events(xml, Collections.singletonList(new String[] { ref, name(ref) }), null, now, op.endsWith("next") ? 1 : 0);
		}
		case "zap": {
			String ref = p.getOrDefault("sRef", "");
			boolean ok = mChannels.containsKey(ref);
			if (ok) mCurrent = ref;
			return result(xml, false, ok, ok ? "Active service is now '" + name(ref) + "'" : "Service not found");
		}
		case "timerlist":
			return timerList(xml);
		case "timeradd": {
			Timer t = timer(p, new Timer());
			if (t != null) mTimers.add(t);
			return result(xml, false, t != null, t != null ? "Timer '" + t.name + "' added" : "Could not add timer");
		}
		case "timerchange": {
			Timer old = findTimer(p.get("channelOld"), p.get("beginOld"), p.get("endOld"));
			Timer t = old == null ? null : timer(p, new Timer());
			if (t != null) mTimers.set(mTimers.indexOf(old), t);
			return result(xml, false, t != null, t != null ? "Timer '" + t.name + "' changed" : "Could not change timer");
		}
		case "timerdelete": {
			Timer t = findTimer(p.get("sRef"), p.get("begin"), p.get("end"));
			if (t != null) mTimers.remove(t);
			return result(xml, false, t != null, t != null ? "Timer '" + t.name + "' deleted" : "Timer not found");
		}
		case "timercleanup": {
			for (Iterator<Timer> i = mTimers.iterator(); i.hasNext();) {
				Timer t = i.next();
				if (t.end < now && t.repeated == 0) i.remove();
			}
			return result(xml, false, true, "List of timers has been cleaned");
		}
		case "timeraddbyeventid": {
			String ref = p.getOrDefault("sRef", "");
			Event event = null;
			for (Event e : eventsOf(ref)) {
				if (String.valueOf(e.id).equals(p.get("eventid"))) event = e;
			}
			if (event == null) return result(xml, false, false, "Event not found");
			Timer t = new Timer();
			t.ref = ref;
			t.name = event.title;
			t.description = event.description;
			t.begin = event.begin;
			t.end = event.begin + event.duration;
			t.afterevent = 3;
			t.eit = event.id;
			t.dirname = mLocations.get(0);
			t.tags = "";
			mTimers.add(t);
			return result(xml, false, true, "Timer '" + t.name + "' added");
		}
		case "getlocations":
			return strings(xml, "locations", "e2locations", "e2location", mLocations);
		case "gettags":
			return strings(xml, "tags", "e2tags", "e2tag", mTags);
		case "movielist":
			return movieList(xml, p.getOrDefault("dirname", mLocations.get(0)));
		case "moviedelete": {
			Movie movie = null;
			for (Movie m : mMovies) {
				if ((MOVIE_REF + m.file).equals(p.get("sRef"))) movie = m;
			}
			if (movie != null) mMovies.remove(movie);
			return result(xml, false, movie != null, movie != null ? "The movie '" + movie.file + "' has been deleted" : "Movie not found");
		}
		case "statusinfo":
			if (xml) return html(404, "Not found");
			return json(new JSONObject().put("volume", mVolume).put("muted", mMuted).put("inStandby", String.valueOf(mStandby))
					.put("currservice_serviceref", mCurrent).put("currservice_station", name(mCurrent)));
		case "getcurrent": {
			StringBuilder b = new StringBuilder("<e2service>");
			el(b, "e2servicereference", mCurrent);
			el(b, "e2servicename", name(mCurrent));
			return xml("e2currentserviceinformation", b.append("</e2service>"));
		}
		case "vol":
			return volume(xml, p.get("set"));
		// Only the standby flag changes here. States 1 and 5 set it and 2 to 4 clear it, while a
		// real box would shut down, reboot or restart for some of these values. Other values leave
		// standby as it is.
		case "powerstate": {
			int state = (int) parse(p.get("newstate"), -1);
			if (state == 0) mStandby = !mStandby;
			else if (state == 1 || state == 5) mStandby = true;
			else if (state >= 2 && state <= 4) mStandby = false;
			if (xml) return result(true, false, true, mStandby ? "Box is in standby" : "Box is running");
			return json(new JSONObject().put("result", true));
		}
		// Keys are only recorded, and none of them changes volume, channel or standby here, unlike
		// presses on a real remote.
		case "remotecontrol": {
			String key = p.getOrDefault("command", "");
			if (!key.isEmpty()) remoteKeys.add(key);
			return result(xml, false, !key.isEmpty(), "RC command '" + key + "' has been issued");
		}
		// The text is only recorded in messages and never shown anywhere.
		case "message": {
			String text = p.getOrDefault("text", "");
			if (!text.isEmpty()) messages.add(text + " (type " + p.get("type") + ", timeout " + p.get("timeout") + ")");
			return result(xml, false, !text.isEmpty(), text.isEmpty() ? "No message given" : "Message sent successfully!");
		}
		case "signal": {
			// In standby no service is tuned: the tuner reports nothing.
			JSONObject signal = mStandby ? new JSONObject(mSignal.toString()).put("snr", 0).put("snr_db", "0.00").put("ber", 0).put("agc", 0) : mSignal;
			if (xml) {
				StringBuilder b = new StringBuilder();
				el(b, "e2snrdb", signal.getString("snr_db") + " dB");
				el(b, "e2snr", signal.getString("snr") + " %");
				el(b, "e2ber", signal.getString("ber"));
				el(b, "e2acg", signal.getString("agc") + " %");
				return xml("e2frontendstatus", b);
			}
			return json(new JSONObject(signal.toString()).put("result", true));
		}
		case "deviceinfo":
			return deviceInfo(xml, now);
		case "editor:addbouquet": {
			String name = p.getOrDefault("name", "").trim();
			boolean radio = "1".equals(p.get("mode"));
			Bouquet b = name.isEmpty() ? null : newBouquet(name, "userbouquet." + name.toLowerCase().replaceAll("[^a-z0-9]", "_") + (radio ? ".radio" : ".tv"), radio);
			boolean ok = b != null && bouquet(b.ref) == null;
			if (ok) mBouquets.add(b);
			return result(xml, true, ok, ok ? "Bouquet " + name + " created." : "Bouquet could not be created.");
		}
		case "editor:renameservice": {
			Bouquet b = bouquet(p.get("sRef"));
			String name = p.getOrDefault("newName", "").trim();
			boolean ok = b != null && !name.isEmpty();
			if (ok) b.name = name;
			return result(xml, true, ok, ok ? "Bouquet renamed to " + name + "." : "Bouquet could not be renamed.");
		}
		case "editor:removebouquet": {
			Bouquet b = bouquet(p.get("sRef"));
			if (b != null) mBouquets.remove(b);
			return result(xml, true, b != null, b != null ? "Bouquet " + b.name + " removed." : "Bouquet not found.");
		}
		case "editor:removeservice": {
			Bouquet b = bouquet(p.get("sBouquetRef"));
			boolean ok = b != null && b.services.remove(p.get("sRef"));
			return result(xml, true, ok, ok ? name(p.get("sRef")) + " removed from " + b.name + "." : "Service not found.");
		}
		case "editor:addprovidertobouquetlist": {
			String provider = group(PROVIDER, p.getOrDefault("sProviderRef", ""));
			List<String[]> services = provider == null ? new ArrayList<String[]>() : services(p.get("sProviderRef"));
			Bouquet b = services.isEmpty() ? null : newBouquet(provider, "userbouquet." + provider.toLowerCase().replaceAll("[^a-z0-9]", "_") + ".tv", false);
			boolean ok = b != null && bouquet(b.ref) == null;
			if (ok) {
				for (String[] s : services) {
					b.services.add(s[0]);
				}
				mBouquets.add(b);
			}
			return result(xml, true, ok, ok ? "Provider " + provider + " added as bouquet." : "Provider could not be added.");
		}
		case "editor:addservicetobouquet": {
			Bouquet b = bouquet(p.get("sBouquetRef"));
			String ref = p.getOrDefault("sRef", "");
			boolean ok = b != null && mChannels.containsKey(ref);
			if (ok) {
				int before = b.services.indexOf(p.getOrDefault("sRefBefore", ""));
				b.services.add(before < 0 ? b.services.size() : before, ref);
			}
			return result(xml, true, ok, ok ? name(ref) + " added to " + b.name + "." : "Service could not be added.");
		}
		default:
			return html(404, "Not found");
		}
	}

	private boolean authorized(String _header) {
		if (_header == null || !_header.regionMatches(true, 0, "Basic ", 0, 6)) return false;
		try {
			return new String(Base64.getMimeDecoder().decode(_header.substring(6).trim()), StandardCharsets.UTF_8).equals(mUser + ":" + mPassword);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	private Bouquet newBouquet(String _name, String _file, boolean _radio) {
		Bouquet b = new Bouquet();
		b.name = _name;
		b.radio = _radio;
		b.ref = "1:7:" + (_radio ? 2 : 1) + ":0:0:0:0:0:0:0:FROM BOUQUET \"" + _file + "\" ORDER BY bouquet";
		return b;
	}

	private Bouquet bouquet(String _ref) {
		for (Bouquet b : mBouquets) {
			if (b.ref.equals(_ref)) return b;
		}
		return null;
	}

	private static String satelliteRef(int _position) {
		return "1:7:1:0:0:0:0:0:0:0:(satellitePosition == " + _position + ") && " + TV_TYPES;
	}

	private static String providerRef(String _provider) {
		return "1:7:1:0:0:0:0:0:0:0:(provider == \"" + _provider + "\") && " + TV_TYPES;
	}

	private static String group(Pattern _pattern, String _text) {
		Matcher m = _pattern.matcher(_text);
		return m.find() ? m.group(1) : null;
	}

	private String name(String _ref) {
		if (mChannels.containsKey(_ref)) return mChannels.get(_ref).name;
		Bouquet b = bouquet(_ref);
		if (b != null) return b.name;
		int marker = _ref.lastIndexOf("::");
		return marker < 0 ? "" : _ref.substring(marker + 2);
	}

	/** [ref, name] of what a service list query names: bouquets, providers or channels. */
	private List<String[]> services(String _ref) {
		List<String[]> list = new ArrayList<String[]>();
		Bouquet bouquet = bouquet(_ref);
		if (bouquet != null) {
			for (String s : bouquet.services) {
				list.add(new String[] { s, name(s) });
			}
		} else if (_ref.isEmpty() || _ref.contains("\"bouquets.tv\"") || _ref.contains("\"bouquets.radio\"")) {
			for (Bouquet b : mBouquets) {
				if (b.radio == _ref.contains("\"bouquets.radio\"")) list.add(new String[] { b.ref, b.name });
			}
		} else if (_ref.contains("FROM PROVIDERS")) {
			TreeSet<String> providers = new TreeSet<String>();
			for (Channel c : mChannels.values()) {
				if (!c.radio) providers.add(c.provider);
			}
			for (String provider : providers) {
				list.add(new String[] { providerRef(provider), provider });
			}
		} else if (_ref.contains("(type == ")) {
			String satellite = group(SATELLITE, _ref), provider = group(PROVIDER, _ref);
			for (Channel c : mChannels.values()) {
				if (c.radio == _ref.startsWith("1:7:2:") && (satellite == null || c.position == Integer.parseInt(satellite))
						&& (provider == null || c.provider.equals(provider))) list.add(new String[] { c.ref, c.name });
			}
			if (satellite != null || provider != null) {
				Collections.sort(list, new Comparator<String[]>() {
					@Override
					public int compare(String[] _a, String[] _b) {
						return _a[1].compareToIgnoreCase(_b[1]);
					}
				});
			}
		}
		return list;
	}

	private List<Event> eventsOf(String _ref) {
		List<Event> list = mEvents.get(_ref);
		return list == null ? new ArrayList<Event>() : list;
	}

	/** The event running at _now (_next 0) or the first one after it (_next 1); null if none. */
	private Event current(String _ref, long _now, int _next) {
		for (Event e : eventsOf(_ref)) {
			if (_next == 0 ? e.begin <= _now && _now < e.begin + e.duration : e.begin > _now) return e;
		}
		return null;
	}

	/** Events of the given services: _list for one service, else each one's current or next event. */
	private Reply events(boolean _xml, List<String[]> _services, List<Event> _list, long _now, int _next) throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONArray a = new JSONArray();
		for (String[] s : _services) {
			for (Event e : _list != null ? _list : Collections.singletonList(current(s[0], _now, _next))) {
				if (_xml) {
					b.append("<e2event>");
					el(b, "e2eventid", e == null ? 0 : e.id);
					el(b, "e2eventstart", e == null ? 0 : e.begin);
					el(b, "e2eventduration", e == null ? 0 : e.duration);
					el(b, "e2eventcurrenttime", _now);
					el(b, "e2eventtitle", e == null ? "" : e.title);
					el(b, "e2eventdescriptionextended", e == null ? "" : e.description);
					el(b, "e2eventservicereference", s[0]);
					el(b, "e2eventservicename", s[1]);
					b.append("</e2event>");
				} else {
					a.put(new JSONObject().put("id", e == null ? JSONObject.NULL : e.id)
							.put("begin_timestamp", e == null ? JSONObject.NULL : e.begin)
							.put("duration_sec", e == null ? JSONObject.NULL : e.duration)
							.put("remaining", e == null ? JSONObject.NULL : Math.min(e.duration, e.begin + e.duration - _now))
							.put("now_timestamp", _now).put("title", e == null ? "" : e.title)
							.put("longdesc", e == null ? "" : e.description).put("sref", s[0]).put("sname", s[1]));
				}
			}
		}
		return _xml ? xml("e2eventlist", b) : json(new JSONObject().put("result", true).put("events", a));
	}

	private Reply serviceList(boolean _xml, List<String[]> _services) throws JSONException {
		StringBuilder b = new StringBuilder();
		JSONArray a = new JSONArray();
		for (String[] s : _services) {
			if (_xml) {
				b.append("<e2service>");
				el(b, "e2servicereference", s[0]);
				el(b, "e2servicename", s[1]);
				b.append("</e2service>");
			} else {
				a.put(new JSONObject().put("servicereference", s[0]).put("servicename", s[1]));
			}
		}
		return _xml ? xml("e2servicelist", b) : json(new JSONObject().put("result", true).put("services", a));
	}

	private Timer findTimer(String _ref, String _begin, String _end) {
		for (Timer t : mTimers) {
			if (t.ref.equals(_ref) && String.valueOf(t.begin).equals(_begin) && String.valueOf(t.end).equals(_end)) return t;
		}
		return null;
	}

	/** Fills _timer from timeradd/timerchange parameters; null when they do not make a timer. */
	private Timer timer(Map<String, String> _p, Timer _timer) {
		try {
			_timer.ref = _p.getOrDefault("sRef", "");
			_timer.begin = Long.parseLong(_p.get("begin"));
			_timer.end = Long.parseLong(_p.get("end"));
			_timer.name = _p.getOrDefault("name", "");
			_timer.description = _p.getOrDefault("description", "");
			_timer.disabled = Integer.parseInt(_p.getOrDefault("disabled", "0"));
			_timer.repeated = Integer.parseInt(_p.getOrDefault("repeated", "0"));
			_timer.justplay = Integer.parseInt(_p.getOrDefault("justplay", "0"));
			_timer.afterevent = Integer.parseInt(_p.getOrDefault("afterevent", "3"));
			_timer.eit = Integer.parseInt(_p.getOrDefault("eit", "0"));
			_timer.dirname = _p.getOrDefault("dirname", mLocations.get(0));
			_timer.tags = _p.getOrDefault("tags", "");
		} catch (Exception e) {
			return null;
		}
		return mChannels.containsKey(_timer.ref) && _timer.begin < _timer.end ? _timer : null;
	}

	private Reply timerList(boolean _xml) throws JSONException {
		Collections.sort(mTimers, new Comparator<Timer>() {
			@Override
			public int compare(Timer _a, Timer _b) {
				return Long.compare(_a.begin, _b.begin);
			}
		});
		StringBuilder b = new StringBuilder();
		JSONArray a = new JSONArray();
		for (Timer t : mTimers) {
			if (_xml) {
				b.append("<e2timer>");
				el(b, "e2servicereference", t.ref);
				el(b, "e2servicename", name(t.ref));
				el(b, "e2eit", t.eit);
				el(b, "e2name", t.name);
				el(b, "e2description", t.description);
				el(b, "e2disabled", t.disabled);
				el(b, "e2timebegin", t.begin);
				el(b, "e2timeend", t.end);
				el(b, "e2justplay", t.justplay);
				el(b, "e2afterevent", t.afterevent);
				el(b, "e2location", t.dirname);
				el(b, "e2tags", t.tags);
				el(b, "e2repeated", t.repeated);
				b.append("</e2timer>");
			} else {
				a.put(new JSONObject().put("serviceref", t.ref).put("servicename", name(t.ref)).put("eit", t.eit).put("name", t.name)
						.put("description", t.description).put("disabled", t.disabled).put("begin", t.begin).put("end", t.end)
						.put("justplay", t.justplay).put("afterevent", t.afterevent).put("dirname", t.dirname).put("tags", t.tags)
						.put("repeated", t.repeated));
			}
		}
		return _xml ? xml("e2timerlist", b) : json(new JSONObject().put("result", true).put("timers", a));
	}

	private Reply movieList(boolean _xml, String _dir) throws JSONException {
		String dir = _dir.endsWith("/") ? _dir : _dir + "/";
		TreeSet<String> dirs = new TreeSet<String>(mLocations);
		for (Movie m : mMovies) {
			dirs.add(m.file.substring(0, m.file.lastIndexOf('/') + 1));
		}
		TreeSet<String> bookmarks = new TreeSet<String>();
		for (String d : dirs) {
			if (d.startsWith(dir) && d.length() > dir.length()) bookmarks.add(d.substring(dir.length(), d.indexOf('/', dir.length())));
		}
		StringBuilder b = new StringBuilder();
		JSONArray a = new JSONArray();
		for (Movie m : mMovies) {
			if (!m.file.substring(0, m.file.lastIndexOf('/') + 1).equals(dir)) continue;
			if (_xml) {
				b.append("<e2movie>");
				el(b, "e2servicereference", MOVIE_REF + m.file);
				el(b, "e2title", m.title);
				el(b, "e2description", m.description);
				el(b, "e2servicename", m.service);
				el(b, "e2length", m.length);
				el(b, "e2filename", m.file);
				b.append("</e2movie>");
			} else {
				a.put(new JSONObject().put("serviceref", MOVIE_REF + m.file).put("eventname", m.title).put("description", m.description)
						.put("servicename", m.service).put("length", m.length).put("filename", m.file));
			}
		}
		return _xml ? xml("e2movielist", b)
				: json(new JSONObject().put("result", true).put("directory", dir).put("bookmarks", new JSONArray(bookmarks)).put("movies", a));
	}

	private Reply strings(boolean _xml, String _key, String _root, String _tag, List<String> _values) throws JSONException {
		if (!_xml) return json(new JSONObject().put("result", true).put(_key, new JSONArray(_values)));
		StringBuilder b = new StringBuilder();
		for (String v : _values) {
			el(b, _tag, v);
		}
		return xml(_root, b);
	}

	private Reply volume(boolean _xml, String _set) throws JSONException {
		boolean ok = true;
		if ("up".equals(_set)) mVolume = Math.min(100, mVolume + 5);
		else if ("down".equals(_set)) mVolume = Math.max(0, mVolume - 5);
		else if ("mute".equals(_set)) mMuted = !mMuted;
		else if (_set != null && _set.startsWith("set") && _set.substring(3).matches("-?\\d+")) mVolume = Math.max(0, Math.min(100, Integer.parseInt(_set.substring(3))));
		else ok = _set == null;
		String text = ok ? "State" : "Unknown Volume command " + _set;
		if (!_xml) return json(new JSONObject().put("result", ok).put("message", text).put("current", mVolume).put("ismute", mMuted));
		StringBuilder b = new StringBuilder();
		el(b, "e2result", ok ? "True" : "False");
		el(b, "e2resulttext", text);
		el(b, "e2current", mVolume);
		el(b, "e2ismuted", mMuted ? "True" : "False");
		return xml("e2volume", b);
	}

	private Reply deviceInfo(boolean _xml, long _now) throws JSONException {
		// Uptime is counted from when this object was built, not from any boot of a device.
		long up = _now - mBootTime;
		String uptime = (up / 86400) + "d " + (up / 3600 % 24) + ":" + String.format("%02d", up / 60 % 60);
		if (!_xml) return json(new JSONObject(mDevice.toString()).put("uptime", uptime));
		StringBuilder b = new StringBuilder();
		el(b, "e2enigmaversion", mDevice.getString("enigmaver"));
		el(b, "e2imageversion", mDevice.getString("imagever"));
		el(b, "e2brand", mDevice.getString("brand"));
		el(b, "e2model", mDevice.getString("model"));
		el(b, "e2uptime", uptime);
		el(b, "e2memory", mDevice.getString("mem1"));
		el(b, "e2memoryfree", mDevice.getString("mem2"));
		el(b, "e2kernelversion", mDevice.getString("kernelver"));
		el(b, "e2imagedistro", mDevice.getString("imagedistro"));
		b.append("<e2frontends>");
		for (int i = 0; i < mDevice.getJSONArray("tuners").length(); i++) {
			JSONObject o = mDevice.getJSONArray("tuners").getJSONObject(i);
			b.append("<e2frontend>");
			el(b, "e2name", o.getString("name"));
			el(b, "e2model", o.getString("type"));
			b.append("</e2frontend>");
		}
		b.append("</e2frontends><e2network>");
		for (int i = 0; i < mDevice.getJSONArray("ifaces").length(); i++) {
			JSONObject o = mDevice.getJSONArray("ifaces").getJSONObject(i);
			b.append("<e2interface>");
			el(b, "e2name", o.getString("name"));
			el(b, "e2mac", o.getString("mac"));
			el(b, "e2dhcp", o.getBoolean("dhcp") ? "True" : "False");
			el(b, "e2ip", o.getString("ip"));
			el(b, "e2gateway", o.getString("gw"));
			el(b, "e2netmask", o.getString("mask"));
			b.append("</e2interface>");
		}
		b.append("</e2network><e2hdds>");
		for (int i = 0; i < mDevice.getJSONArray("hdd").length(); i++) {
			JSONObject o = mDevice.getJSONArray("hdd").getJSONObject(i);
			b.append("<e2hdd>");
			el(b, "e2model", o.getString("model"));
			el(b, "e2capacity", o.getString("capacity"));
			el(b, "e2free", o.getString("free"));
			b.append("</e2hdd>");
		}
		b.append("</e2hdds>");
		return xml("e2deviceinfo", b);
	}

	/**
	 * A real box's grab captures the picture on screen. This one paints a single flat 320x180
	 * colour and reads no query parameters.
	 */
	private Reply screenshot() throws IOException {
		BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		// The colour is black in standby and otherwise a hue taken from the low 8 bits of the
		// current service ref's hash. The same service therefore always gives the same colour.
		int rgb = mStandby ? 0 : Color.HSBtoRGB((mCurrent.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return new Reply(200, "image/jpeg", out.toByteArray());
	}

	private static Reply result(boolean _xml, boolean _editor, boolean _ok, String _text) throws JSONException {
		if (_xml) {
			StringBuilder b = new StringBuilder();
			el(b, "e2state", _ok ? "True" : "False");
			el(b, "e2statetext", _text);
			return xml("e2simplexmlresult", b);
		}
		if (_editor) return json(new JSONObject().put("Result", new JSONArray().put(_ok).put(_text)));
		return json(new JSONObject().put("result", _ok).put("message", _text));
	}

	private static Reply json(JSONObject _object) {
		return new Reply(200, "application/json; charset=UTF-8", _object.toString());
	}

	private static Reply xml(String _root, StringBuilder _content) {
		return new Reply(200, "text/xml; charset=UTF-8",
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + _root + ">" + _content + "</" + _root + ">\n");
	}

	private static Reply html(int _status, String _text) {
		return new Reply(_status, "text/html; charset=UTF-8", "<html><head><title>" + esc(_text) + "</title></head><body>" + esc(_text) + "</body></html>");
	}

	private static void el(StringBuilder _b, String _tag, Object _value) {
		_b.append('<').append(_tag).append('>').append(esc(String.valueOf(_value))).append("</").append(_tag).append('>');
	}

	private static String esc(String _text) {
		return _text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static long parse(String _value, long _default) {
		try {
			return Long.parseLong(_value);
		} catch (Exception e) {
			return _default;
		}
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}
}
