/*
 * Collects one event's fields from an XML event response and, when the document ends, packs them
 * into a single list of seven strings. The SAX callbacks share boolean in-element flags:
 * startElement raises one, characters routes text into the matching field while it is raised, and
 * endElement lowers it and finalizes the value. Results exist only after a parse reaches
 * endDocument; before any parse getEpgService returns null.
 */
package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CurrentEpgXmlParser extends DefaultHandler {
	
	private final String TAG_E2EVENTSTART = "e2eventstart";
	private final String TAG_E2EVENTTITLE = "e2eventtitle";
	private final String TAG_E2EVENTDESCRIPTIONEXTENDED = "e2eventdescriptionextended";
	private final String TAG_E2EVENTDURATION = "e2eventduration";
	private final String TAG_E2EVENTSERVICENAME = "e2eventservicename";
	private final String TAG_E2EVENTCURRENTTIME = "e2eventcurrenttime";
	
	private boolean inStart = false;
	private boolean inTitle = false;
	private boolean inDescription = false;
	private boolean inDuration = false;
	private boolean inServiceName = false;
	private boolean inCurrentTime = false;
	
	/**
	 * Field values filled during the parse; startDocument resets each to an empty string, so an
	 * absent title, description or service name comes out as "".
	 */
	private String startTime;
	private String eventTitle;
	private String serviceRemaining;
	private String description;
	private String duration;
	private String channelName;
	private String currentTime;
	
	/**
	 * Buffer for service-name text: the first chunk inside the element replaces it (flag false)
	 * and later chunks append, and endElement copies it out and clears both so the next element
	 * starts fresh.
	 */
	private String tempName = "";
	private boolean flagName = false;
	
	/**
	 * Same first-chunk-replaces, later-chunks-append buffering as the service name, used for the
	 * title.
	 */
	private String tempTitle = "";
	private boolean flagTitle = false;
	
	private ArrayList<String> mEpgInfoArrayList;
	
	public CurrentEpgXmlParser(){
		
	}
	
	private void setEpgService(ArrayList<String> epgInfoArrayList){
		this.mEpgInfoArrayList = epgInfoArrayList;	
	}
	
	public ArrayList<String> getEpgService(){
		return this.mEpgInfoArrayList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.startTime = new String();
		this.eventTitle = new String();
		this.serviceRemaining = new String();
		this.description = new String();
		this.duration = new String();
		this.channelName = new String();
		this.currentTime = new String();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// remaining time of the current event: duration minus the time already elapsed
		long remaining = Long.valueOf(duration) - (Long.valueOf(currentTime) - Long.valueOf(startTime));
		// Example: start 1000000, current 1000600, duration 3600 gives elapsed 600 and remaining
		// 3000, in the inputs' units; an overrun event yields a negative number. Empty or
		// non-numeric text in any of the three makes Long.valueOf throw NumberFormatException, so
		// the list is never built.
		serviceRemaining = Long.toString(remaining);

		// Positions callers rely on: 0 start, 1 title, 2 remaining, 3 description, 4 duration, 5
		// channel name, 6 current time.
		ArrayList<String> EpgInfoArrayList = new ArrayList<String>();
		EpgInfoArrayList.add(startTime);
		EpgInfoArrayList.add(eventTitle);
		EpgInfoArrayList.add(serviceRemaining);
		EpgInfoArrayList.add(description);
		EpgInfoArrayList.add(duration);
		EpgInfoArrayList.add(channelName);
		EpgInfoArrayList.add(currentTime);
		
		setEpgService(EpgInfoArrayList);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		switch (localName) {
		case TAG_E2EVENTSTART:
			inStart = true;
			break;
		case TAG_E2EVENTTITLE:
			inTitle = true;
			break;
		case TAG_E2EVENTDESCRIPTIONEXTENDED:
			inDescription = true;
			// Cleared at each opening tag because characters appends to it; with several
			// description elements only the last one's text survives.
			description = "";
			break;
		case TAG_E2EVENTDURATION:
			inDuration = true;
			break;
		case TAG_E2EVENTSERVICENAME:
			inServiceName = true;
			break;
		case TAG_E2EVENTCURRENTTIME:
			inCurrentTime = true;
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		switch (localName) {
		case TAG_E2EVENTSTART:
			inStart = false;
			break;
		case TAG_E2EVENTTITLE:
			inTitle = false;
			// Assigned only when the element closes, so a later title element overwrites an
			// earlier one.
			eventTitle = tempTitle;
			flagTitle = false;
			tempTitle = "";
			break;
		case TAG_E2EVENTDESCRIPTIONEXTENDED:
			inDescription = false;
			// Trimming the joined text removes outer whitespace but keeps spacing between chunks.
			description = description.trim();
			break;
		case TAG_E2EVENTDURATION:
			inDuration = false;
			break;
		case TAG_E2EVENTSERVICENAME:
			inServiceName = false;
			channelName = tempName;
			flagName = false;
			tempName = "";
			break;
		case TAG_E2EVENTCURRENTTIME:
			inCurrentTime = false;
			break;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		
		String value = new String(ch, start, length);
		if (inStart) {
			// Each characters() call overwrites the previous chunk, so a value split across calls
			// keeps only its last piece; title, description and service name are accumulated
			// instead.
			startTime = value.trim();
		} else if (inTitle) {
			if (flagTitle) {
				tempTitle += value;
			} else {
				tempTitle = value;
			}
			flagTitle = true;
		} else if (inDescription) {
			description += value;
		} else if (inDuration) {
			duration = value.trim();
		} else if (inServiceName) {
			if (flagName) {
				tempName += value;
			} else {
				tempName = value;
			}
			flagName = true;
		} else if (inCurrentTime) {
			currentTime = value.trim();
		}
	}

}
