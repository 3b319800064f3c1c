/*
 * Reads the box information XML into an ExtendedHashMap with fixed keys such as brand, box_model,
 * ip and capacity. The flags inFrontend, inHdd and inInterface route each end tag to the section
 * it lies in, so the shared e2model tag becomes a tuner, disk or box model depending on context,
 * and the counters tell the first section of a kind from later ones. xmlParser fetches with the
 * stored host's credentials and then fires a static one-shot callback, while isConnection tests a
 * candidate host with credentials passed in.
 */
package com.welvodex.android.parser.xml.parser;

import com.welvodex.android.parser.ExtendedHashMap;
import com.welvodex.android.parser.xml.XmlParser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class BoxinfoXmlParser extends DefaultHandler {

	private final String TAG_E2BRAND = "e2brand";
	private final String TAG_E2MODEL = "e2model";
	private final String TAG_E2UPTIME = "e2uptime";
	private final String TAG_E2MEMORY = "e2memory";
	private final String TAG_E2MEMORYFREE = "e2memoryfree";
	private final String TAG_E2ENIGMAVERSION = "e2enigmaversion";
	private final String TAG_E2KERNELVERSION = "e2kernelversion";
	private final String TAG_E2IMAGEVERSION = "e2imageversion";
	private final String TAG_E2IMAGEDISTRO = "e2imagedistro";
	private final String TAG_E2FRONTEND = "e2frontend";
	private final String TAG_E2HDD = "e2hdd";
	private final String TAG_E2CAPACITY = "e2capacity";
	private final String TAG_E2FREE = "e2free";
	private final String TAG_E2INTERFACE = "e2interface";
	private final String TAG_E2NAME = "e2name";
	private final String TAG_E2MAC = "e2mac";
	private final String TAG_E2DHCP = "e2dhcp";
	private final String TAG_E2IP = "e2ip";
	private final String TAG_E2NETMASK = "e2netmask";
	private final String TAG_E2GATEWAY = "e2gateway";

	/**
	 * Static, so one registration is shared by all instances and consumed by whichever xmlParser
	 * call finishes first.
	 */
	private static OnBoxInfoCallBack mBoxInfoCallBack = null;

	private ExtendedHashMap mBoxInfoHashMap;
	private StringBuilder mText = new StringBuilder();
	private boolean inFrontend = false;
	private boolean inHdd = false;
	private boolean inInterface = false;
	private int mFrontendCount = 0;
	private int mHddCount = 0;
	private int mInterfaceCount = 0;

	public interface OnBoxInfoCallBack {
		public void OnGetBoxInfo(ExtendedHashMap _boxInfoHashMap);
	}

	public static void setOnBoxInfoCallBack(OnBoxInfoCallBack _callback) {
		mBoxInfoCallBack = _callback;
	}

	public BoxinfoXmlParser() {

	}

	public ExtendedHashMap xmlParser(String url) throws Exception {
		parse(XmlParser.getSaxParserResponse(url));
		if (mBoxInfoCallBack != null) {
			// The field is cleared before the callback runs, so a callback that registers a new
			// one keeps it for the next call.
			OnBoxInfoCallBack callBack = mBoxInfoCallBack;
			mBoxInfoCallBack = null;
			callBack.OnGetBoxInfo(mBoxInfoHashMap);
		}
		return mBoxInfoHashMap;
	}

	public boolean isConnection(String url, Object[] hostInfo) {
		try {
			// hostInfo holds the user name at index 4 and the password at index 5; the 12000 ms
			// timeout is fixed rather than taken from a host.
			parse(XmlParser.getSaxParserResponse(url, hostInfo[4].toString(), hostInfo[5].toString(), 12000));
			// The box counts as reachable only if its brand, lowercased, contains "vu": "VU+"
			// passes, while a missing brand gives "" and false.
			return mBoxInfoHashMap.getString("brand", "").toLowerCase().contains("vu");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void parse(InputStream inputStream) throws Exception {
		XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		xmlReader.setContentHandler(this);
		xmlReader.parse(new InputSource(inputStream));
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// Fresh map and reset flags and counters per document, so reusing the parser carries
		// nothing over from a prior parse.
		mBoxInfoHashMap = new ExtendedHashMap();
		inFrontend = false;
		inHdd = false;
		inInterface = false;
		mFrontendCount = 0;
		mHddCount = 0;
		mInterfaceCount = 0;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		mText.setLength(0);
		switch (localName) {
		case TAG_E2FRONTEND:
			inFrontend = true;
			mFrontendCount++;
			break;
		case TAG_E2HDD:
			inHdd = true;
			mHddCount++;
			break;
		case TAG_E2INTERFACE:
			inInterface = true;
			mInterfaceCount++;
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// Trimmed because the text buffer also holds the whitespace around the value.
		String text = mText.toString().trim();
		if (inFrontend) {
			switch (localName) {
			case TAG_E2MODEL:
				// The first frontend's model is tunerA; every later one writes tunerB, so with
				// three frontends the third overwrites the second.
				mBoxInfoHashMap.putString(mFrontendCount == 1 ? "tunerA" : "tunerB", text);
				break;
			case TAG_E2FRONTEND:
				inFrontend = false;
				break;
			}
		} else if (inHdd) {
			switch (localName) {
			case TAG_E2MODEL:
				// Only the first disk is kept; later e2hdd sections are read but ignored.
				if (mHddCount == 1) mBoxInfoHashMap.putString("hard_model", text);
				break;
			case TAG_E2CAPACITY:
				if (mHddCount == 1) mBoxInfoHashMap.putString("capacity", text);
				break;
			case TAG_E2FREE:
				if (mHddCount == 1) mBoxInfoHashMap.putString("free", text);
				break;
			case TAG_E2HDD:
				inHdd = false;
				break;
			}
		} else if (inInterface) {
			switch (localName) {
			case TAG_E2NAME:
				// Likewise only the first network interface fills name, mac, dhcp, ip, mask and
				// gw.
				if (mInterfaceCount == 1) mBoxInfoHashMap.putString("name", text);
				break;
			case TAG_E2MAC:
				if (mInterfaceCount == 1) mBoxInfoHashMap.putString("mac", text);
				break;
			case TAG_E2DHCP:
				if (mInterfaceCount == 1) mBoxInfoHashMap.putString("dhcp", text);
				break;
			case TAG_E2IP:
				if (mInterfaceCount == 1) mBoxInfoHashMap.putString("ip", text);
				break;
			case TAG_E2NETMASK:
				if (mInterfaceCount == 1) mBoxInfoHashMap.putString("mask", text);
				break;
			case TAG_E2GATEWAY:
				if (mInterfaceCount == 1) mBoxInfoHashMap.putString("gw", text);
				break;
			case TAG_E2INTERFACE:
				inInterface = false;
				break;
			}
		} else {
			switch (localName) {
			case TAG_E2BRAND:
				mBoxInfoHashMap.putString("brand", text);
				break;
			case TAG_E2MODEL:
				// Outside any section, e2model is the box's own model.
				mBoxInfoHashMap.putString("box_model", text);
				break;
			case TAG_E2UPTIME:
				mBoxInfoHashMap.putString("box_uptime", text);
				break;
			case TAG_E2MEMORY:
				mBoxInfoHashMap.putString("total_memory", text);
				break;
			case TAG_E2MEMORYFREE:
				mBoxInfoHashMap.putString("free_memory", text);
				break;
			case TAG_E2ENIGMAVERSION:
				mBoxInfoHashMap.putString("gui_version", text);
				break;
			case TAG_E2KERNELVERSION:
				mBoxInfoHashMap.putString("kernel_version", text);
				break;
			case TAG_E2IMAGEVERSION:
				mBoxInfoHashMap.putString("firmware_version", text);
				break;
			case TAG_E2IMAGEDISTRO:
				mBoxInfoHashMap.putString("image_distro", text);
				break;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mText.append(ch, start, length);
	}
}
