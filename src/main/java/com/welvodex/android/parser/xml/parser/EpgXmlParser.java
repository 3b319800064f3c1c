/*
 * Gathers every event of an XML event list into seven parallel string lists, one per field, and
 * hands them out as a list of lists after endDocument. startElement raises a per-field boolean,
 * characters adds text to that field's buffer while it is raised, and endElement pushes the buffer
 * into the field's list and clears it. Lists share an index only when every event carries each of
 * the seven elements; a missing element shifts that list against the others. getEpgInfoArrayList
 * returns null until a parse reaches endDocument.
 */
package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EpgXmlParser extends DefaultHandler {
	
	private final String TAG_E2EVENTSTART = "e2eventstart";
	private final String TAG_E2EVENDURATION = "e2eventduration";
	private final String TAG_E2EVENTTITLE = "e2eventtitle";
	private final String TAG_E2EVENTSERVICEREFERENCE = "e2eventservicereference";
	private final String TAG_E2EVENTDESCRIPTIONEXTENDED = "e2eventdescriptionextended";
	private final String TAG_E2EVENTCHANNELNAME = "e2eventservicename";
	private final String TAG_E2EVENTID = "e2eventid";
	
	private boolean inStart = false;
	private boolean inDuration = false;
	private boolean inTitle = false;
	private boolean inServiceRef = false;
	private boolean inDescription = false;
	private boolean inChannelName = false;
	private boolean inId = false;
	
	private ArrayList<String> eventstartArray;
	private ArrayList<String> eventdurationArray;
	private ArrayList<String> eventtitleArray;
	private ArrayList<String> eventreferenceArray;
	private ArrayList<String> eventdescriptionArray;
	private ArrayList<String> eventchannelNameArray;
	private ArrayList<String> eventidArray;
	private ArrayList<String> eventcurrenttimeArray;
	
	/**
	 * Reference, name and title buffers: the first chunk replaces the buffer while its flag is
	 * false, later chunks append; endElement resets buffer and flag.
	 */
	private String tempRefer = "";
	private boolean flagRefer = false;
	
	private String tempName = "";
	private boolean flagName = false;
	
	private String tempTitle = "";
	private boolean flagTitle = false;
	
	/**
	 * Plain accumulators for description, start, duration and id, always appended to and cleared
	 * in endElement.
	 */
	private String tempDescription = "";
	
	private String tempStart = "";
	private String tempDuration = "";
	private String tempId = "";
	
	private ArrayList<ArrayList<String>> mEpgArray;
	
	public EpgXmlParser() {
		
	}
	
	private void setEpgInfoArrayList(ArrayList<ArrayList<String>> epgArray) {
		this.mEpgArray = epgArray;
	}
	
	public ArrayList<ArrayList<String>> getEpgInfoArrayList() {
		return this.mEpgArray;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// New lists each parse, so a second document through this handler does not mix with the
		// first, and lists handed out earlier are left as they were.
		eventstartArray = new ArrayList<String>();
		eventdurationArray = new ArrayList<String>();
		eventtitleArray = new ArrayList<String>();
		eventreferenceArray = new ArrayList<String>();
		eventdescriptionArray = new ArrayList<String>();
		eventchannelNameArray = new ArrayList<String>();
		eventidArray = new ArrayList<String>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		ArrayList<ArrayList<String>> epgArray = new ArrayList<ArrayList<String>>();
		
		// Outer order is what callers index by: 0 start, 1 duration, 2 title, 3 service reference,
		// 4 description, 5 service name, 6 id.
		epgArray.add(eventstartArray);
		epgArray.add(eventdurationArray);
		epgArray.add(eventtitleArray);
		epgArray.add(eventreferenceArray);
		epgArray.add(eventdescriptionArray);
		epgArray.add(eventchannelNameArray);
		epgArray.add(eventidArray);
		setEpgInfoArrayList(epgArray);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		switch (localName) {
		case TAG_E2EVENTSTART:
			inStart = true;
			break;
		case TAG_E2EVENDURATION:
			inDuration = true;
			break;
		case TAG_E2EVENTTITLE:
			inTitle = true;
			break;
		case TAG_E2EVENTSERVICEREFERENCE:
			inServiceRef = true;
			break;
		case TAG_E2EVENTDESCRIPTIONEXTENDED:
			inDescription = true;
			break;
		case TAG_E2EVENTCHANNELNAME:
			inChannelName = true;
			break;
		case TAG_E2EVENTID:
			inId = true;
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		switch (localName) {
		case TAG_E2EVENTSTART:
			inStart = false;
			// Whitespace-only or empty start text becomes "0" so later numeric parsing still gets
			// a number; duration below keeps an empty string instead.
			eventstartArray.add(tempStart.trim().equals("") ? "0" : tempStart.trim());
			tempStart = "";
			break;
		case TAG_E2EVENDURATION:
			inDuration = false;
			// Duration and id are trimmed here; title, reference and service name go in untrimmed.
			eventdurationArray.add(tempDuration.trim());
			tempDuration = "";
			break;
		case TAG_E2EVENTTITLE:
			inTitle = false;
			// An element with no text still adds an entry, the empty buffer, keeping this list's
			// count in step with the elements seen.
			eventtitleArray.add(tempTitle);
			flagTitle = false;
			tempTitle = "";
			break;
		case TAG_E2EVENTSERVICEREFERENCE:
			inServiceRef = false;
			eventreferenceArray.add(tempRefer);
			flagRefer = false;
			tempRefer = "";
			break;
		case TAG_E2EVENTDESCRIPTIONEXTENDED:
			inDescription = false;
			eventdescriptionArray.add(tempDescription.trim());
			tempDescription = "";
			break;
		case TAG_E2EVENTCHANNELNAME:
			inChannelName = false;
			eventchannelNameArray.add(tempName);
			flagName = false;
			tempName = "";
			break;
		case TAG_E2EVENTID:
			inId = false;
			eventidArray.add(tempId.trim());
			tempId = "";
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		super.characters(ch, start, length);
		
		String value = new String(ch, start, length);
		
		// Start, duration, id and the description are joined from their chunks and added when
		// their element ends, so every element adds one entry.
		if (!value.equals("")) {
			// Checked in this order, so if two flags were raised at once the earlier branch takes
			// the chunk.
			if(inStart){
				tempStart += value;
			}else if(inDuration){
				tempDuration += value;
			}else if(inTitle){
				if (flagTitle) {
					tempTitle += value;
				} else {
					tempTitle = value;
				}
				flagTitle = true;
			}else if(inServiceRef){
				if (flagRefer) {
					tempRefer += value;
				} else {
					tempRefer = value;
				}
				flagRefer = true;
			}else if(inDescription){
				tempDescription += value;
			}else if(inChannelName){
				if (flagName) {
					tempName += value;
				} else {
					tempName = value;
				}
				flagName = true;
			}else if(inId){
				tempId += value;
			}
		}
	}

}
