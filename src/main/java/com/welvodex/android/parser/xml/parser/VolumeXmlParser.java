/*
 * Reads the current volume level and mute state from an XML response into one map using SAX
 * callbacks. startDocument makes a fresh map, startElement marks whether text belongs to the level
 * or the mute element, characters joins that element's text chunks, and endElement stores the
 * joined text under the key "volume" or "muted". getVolume returns the map, or null before any
 * parse has started.
 */
package com.welvodex.android.parser.xml.parser;

import com.welvodex.android.parser.ExtendedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class VolumeXmlParser extends DefaultHandler {

	private ExtendedHashMap volumeHashMap;
	private final String TAG_E2CURRENT = "e2current";
	private final String TAG_E2ISMUTED = "e2ismuted";

	private boolean inCurrent = false;
	private boolean inMute = false;

	/**
	 * Pending text and first-chunk flag per element: the first chunk replaces, later chunks
	 * append, and endElement resets both so a repeated element starts clean.
	 */
	private String tempVol = "";
	private boolean flagVol = false;
	private String tempMute = "";
	private boolean flagMute = false;

	public VolumeXmlParser() {

	}

	private void setVolume(
			ExtendedHashMap volumeHashMap) {
		this.volumeHashMap = volumeHashMap;
	}

	public ExtendedHashMap getVolume() {
		return volumeHashMap;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		volumeHashMap = new ExtendedHashMap();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	
		setVolume(volumeHashMap);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// A null localName makes this switch throw NullPointerException; other element names are
		// ignored.
		switch (localName) {
		case TAG_E2CURRENT:
			inCurrent = true;
			break;
		case TAG_E2ISMUTED:
			inMute = true;
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		switch (localName) {
		case TAG_E2CURRENT:
			inCurrent = false;
			volumeHashMap.putString("volume", tempVol);
			flagVol = false;
			tempVol = "";
			break;
		case TAG_E2ISMUTED:
			inMute = false;
			volumeHashMap.putString("muted", tempMute);
			flagMute = false;
			tempMute = "";
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String value = new String(ch, start, length);
		if(inCurrent) {
			if(flagVol) {
				tempVol += value;
			} else {
				tempVol = value;
			}
			flagVol = true;
		} else if(inMute) {
			if(flagMute) {
				tempMute += value;
			} else {
				tempMute = value;
			}
			flagMute = true;
		}
	}
}
