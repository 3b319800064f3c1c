/*
 * Collects timer records from an XML timer list into parallel string lists, one list per field,
 * using SAX callbacks. startDocument allocates the lists. startElement raises an in-flag for a
 * recognised element, characters gathers that element's text into a pending value, and endElement
 * appends the value to the field's list and clears it. endDocument wraps the thirteen lists, in a
 * fixed order, into one outer list that getTimerInfoArrayList returns. A timer is read back by
 * taking the same index from each inner list, which lines up only when every timer carries each
 * element exactly once.
 */
package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TimerXmlParser extends DefaultHandler {

	/**
	 * Each list gains one entry per closing tag of its element, so the lists grow in step only
	 * while each timer in the input has every field.
	 */
	private ArrayList<String> channelNameArrayList;
	private ArrayList<String> timerNameArrayList;
	private ArrayList<String> servieStartTimeArrayList;
	private ArrayList<String> serviceEndTimeArrayList;
	private ArrayList<String> serviceRepeatArrayList;
	private ArrayList<String> serviceDiscriptionArrayList;
	private ArrayList<String> serviceRefArrayList;
	private ArrayList<String> timerStatusArrayList;
	private ArrayList<String> timerLocationArrayList;
	private ArrayList<String> timerTagArrayList;
	private ArrayList<String> timerActionArrayList;
	private ArrayList<String> timerAfterEventArrayList;
	private ArrayList<String> timerEitArrayList;
	/**
	 * Null before startDocument and an empty list while parsing. After endDocument it holds the
	 * field lists at fixed positions: 0 service name, 1 name, 2 begin, 3 end, 4 repeated, 5
	 * description, 6 service reference, 7 disabled, 8 location, 9 tags, 10 justplay, 11
	 * afterevent, 12 eit.
	 */
	private ArrayList<ArrayList<String>> mTimerInfoArrayList;

	/**
	 * These fields are final and initialised with literals, so they are constant expressions and
	 * can serve as case labels in the String switches below.
	 */
	private final String TAG_E2SERVICENAME = "e2servicename";
	private final String TAG_E2NAME = "e2name";
	private final String TAG_E2TIMEBEGIN = "e2timebegin";
	private final String TAG_E2TIMEEND = "e2timeend";
	private final String TAG_E2REPEATED = "e2repeated";
	private final String TAG_E2DESCRIPTION = "e2description";
	private final String TAG_E2SERVICEREFERENCE  = "e2servicereference";
	private final String TAG_E2DISABLED = "e2disabled";
	private final String TAG_E2LOCATION = "e2location";
	private final String TAG_E2TAGS = "e2tags";
	private final String TAG_E2JUSTPLAY = "e2justplay";
	private final String TAG_E2AFTEREVENT = "e2afterevent";
	private final String TAG_E2EIT = "e2eit";

	/**
	 * startElement sets these and endElement clears them; characters stores text only for the
	 * first set flag in its if-else order.
	 */
	private boolean inServiceName = false;
	private boolean inName = false;
	private boolean inTimeBegin = false;
	private boolean inTimeEnd = false;
	private boolean inRepeated = false;
	private boolean inDescription = false;
	private boolean inServiceRef = false;
	private boolean inDisabled = false;
	private boolean inLocation = false;
	private boolean inTags = false;
	private boolean inJustPlay = false;
	private boolean inAfterEvent = false;
	private boolean inEit = false;

	/**
	 * Pending text for the element being read. The paired flag tells characters whether a chunk is
	 * the first (replace) or a later one (append); fields without a flag rely on endElement having
	 * emptied them.
	 */
	private String tempRefer = "";
	private boolean flagRefer = false;
	private String tempServiceName = "";
	private boolean flagServiceName = false;
	private String tempName = "";
	private boolean flagName = false;
	private String tempDescription = "";
	private boolean flagDescription = false;
	private String tempLocation = "";
	private boolean flagLocation = false;
	private String tempTimeBegin = "";
	private boolean flagTimeBegin = false;
	private String tempTimeEnd = "";
	private boolean flagTimeEnd = false;
	private String tempEit = "";
	private boolean flagEit = false;
	private String tempRepeated = "";
	private String tempDisabled = "";
	private String tempTags = "";
	private String tempJustPlay = "";
	private String tempAfterEvent = "";

	public TimerXmlParser() {

	}

	/**
	 * Called only from endDocument to publish the bundled lists.
	 */
	private void setTimerInfoArrayList(
			ArrayList<ArrayList<String>> timerInfoArrayList) {
		this.mTimerInfoArrayList = timerInfoArrayList;
	}

	/**
	 * Returns the field itself, so callers share the inner lists with this handler until the next
	 * parse replaces them.
	 */
	public ArrayList<ArrayList<String>> getTimerInfoArrayList() {
		return mTimerInfoArrayList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// Fresh lists per document, so reusing the handler for another parse drops the earlier
		// results.
		channelNameArrayList = new ArrayList<String>();
		timerNameArrayList = new ArrayList<String>();
		servieStartTimeArrayList = new ArrayList<String>();
		serviceEndTimeArrayList = new ArrayList<String>();
		serviceRepeatArrayList = new ArrayList<String>();
		serviceDiscriptionArrayList = new ArrayList<String>();
		serviceRefArrayList = new ArrayList<String>();
		timerStatusArrayList = new ArrayList<String>();
		timerLocationArrayList = new ArrayList<String>();
		timerTagArrayList = new ArrayList<String>();
		timerActionArrayList = new ArrayList<String>();
		timerAfterEventArrayList = new ArrayList<String>();
		timerEitArrayList = new ArrayList<String>();
		mTimerInfoArrayList = new ArrayList<ArrayList<String>>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		// The order of these adds fixes the index every caller uses; for example, get(2) is the
		// begin times and get(12) the eit values, so reordering breaks every reader.
		ArrayList<ArrayList<String>> timerInfoArrayList = new ArrayList<ArrayList<String>>();
		timerInfoArrayList.add(channelNameArrayList);
		timerInfoArrayList.add(timerNameArrayList);
		timerInfoArrayList.add(servieStartTimeArrayList);
		timerInfoArrayList.add(serviceEndTimeArrayList);
		timerInfoArrayList.add(serviceRepeatArrayList);
		timerInfoArrayList.add(serviceDiscriptionArrayList);
		timerInfoArrayList.add(serviceRefArrayList);
		timerInfoArrayList.add(timerStatusArrayList);
		timerInfoArrayList.add(timerLocationArrayList);
		timerInfoArrayList.add(timerTagArrayList);
		timerInfoArrayList.add(timerActionArrayList);
		timerInfoArrayList.add(timerAfterEventArrayList);
		timerInfoArrayList.add(timerEitArrayList);
		setTimerInfoArrayList(timerInfoArrayList);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		// A null localName makes the String switch throw NullPointerException, and an empty one
		// matches no case, so element names must arrive through localName; unknown elements change
		// nothing.
		switch (localName) {
		case TAG_E2SERVICENAME:
			inServiceName = true;
			break;
		case TAG_E2NAME:
			inName = true;
			break;
		case TAG_E2TIMEBEGIN:
			inTimeBegin = true;
			break;
		case TAG_E2TIMEEND:
			inTimeEnd = true;
			break;
		case TAG_E2REPEATED:
			inRepeated = true;
			break;
		case TAG_E2DESCRIPTION:
			inDescription = true;
			break;
		case TAG_E2SERVICEREFERENCE:
			inServiceRef = true;
			break;
		case TAG_E2DISABLED:
			inDisabled = true;
			break;
		case TAG_E2LOCATION:
			inLocation = true;
			break;
		case TAG_E2TAGS:
			inTags = true;
			break;
		case TAG_E2JUSTPLAY:
			inJustPlay = true;
			break;
		case TAG_E2AFTEREVENT:
			inAfterEvent = true;
			break;
		case TAG_E2EIT:
			inEit = true;
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		switch (localName) {
		case TAG_E2SERVICENAME:
			inServiceName = false;
			// An element with no text still adds an entry, the empty string left by the previous
			// reset, keeping the count at one per closing tag.
			channelNameArrayList.add(tempServiceName);
			// Clearing the flag and buffer lets the next timer's first chunk replace rather than
			// extend this value.
			flagServiceName = false;
			tempServiceName = "";
			break;
		case TAG_E2NAME:
			inName = false;
			timerNameArrayList.add(tempName);
			flagName = false;
			tempName = "";
			break;
		case TAG_E2TIMEBEGIN:
			inTimeBegin = false;
			servieStartTimeArrayList.add(tempTimeBegin);
			flagTimeBegin = false;
			tempTimeBegin = "";
			break;
		case TAG_E2TIMEEND:
			inTimeEnd = false;
			serviceEndTimeArrayList.add(tempTimeEnd);
			flagTimeEnd = false;
			tempTimeEnd = "";
			break;
		case TAG_E2REPEATED:
			inRepeated = false;
			// No flag is needed here: the buffer was emptied when the previous element closed, so
			// appending from empty gives the whole text.
			serviceRepeatArrayList.add(tempRepeated);
			tempRepeated = "";
			break;
		case TAG_E2DESCRIPTION:
			inDescription = false;
			serviceDiscriptionArrayList.add(tempDescription);
			flagDescription = false;
			tempDescription = "";
			break;
		case TAG_E2SERVICEREFERENCE:
			inServiceRef = false;
			serviceRefArrayList.add(tempRefer);
			flagRefer = false;
			tempRefer = "";
			break;
		case TAG_E2DISABLED:
			inDisabled = false;
			timerStatusArrayList.add(tempDisabled);
			tempDisabled = "";
			break;
		case TAG_E2LOCATION:
			inLocation = false;
			timerLocationArrayList.add(tempLocation);
			flagLocation = false;
			tempLocation = "";
			break;
		case TAG_E2TAGS:
			inTags = false;
			timerTagArrayList.add(tempTags);
			tempTags = "";
			break;
		case TAG_E2JUSTPLAY:
			inJustPlay = false;
			timerActionArrayList.add(tempJustPlay);
			tempJustPlay = "";
			break;
		case TAG_E2AFTEREVENT:
			inAfterEvent = false;
			timerAfterEventArrayList.add(tempAfterEvent);
			tempAfterEvent = "";
			break;
		case TAG_E2EIT:
			inEit = false;
			timerEitArrayList.add(tempEit);
			tempEit = "";
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);

		// Text may arrive in several chunks; the flags mark that a chunk was already stored
		String value = new String(ch, start, length);
		// Text outside recognised elements, such as whitespace between tags, matches no branch and
		// is dropped.
		if(inServiceName) {
			if(flagServiceName) {
				tempServiceName += value;
			} else {
				tempServiceName = value;
			}
			flagServiceName = true;
		} else if(inName) {
			// Example: "Movie Night" delivered as "Movie " then "Night": the first chunk replaces
			// tempName and sets the flag, the second appends, and endElement stores "Movie Night".
			if(flagName) {
				tempName += value;
			} else {
				tempName = value;
			}
			flagName = true;
		} else if(inTimeBegin) {
			if(flagTimeBegin) {
				tempTimeBegin += value;
			} else {
				tempTimeBegin = value;
			}
			flagTimeBegin = true;
		} else if(inTimeEnd) {
			if(flagTimeEnd) {
				tempTimeEnd += value;
			} else {
				tempTimeEnd = value;
			}
			flagTimeEnd = true;
		} else if(inRepeated) {
			// Chunks are joined; the value is reset when the element ends.
			tempRepeated += value;
		} else if(inDescription) {
			if(flagDescription) {
				tempDescription += value;
			} else {
				tempDescription = value;
			}
			flagDescription = true;
		} else if(inServiceRef) {
			if(flagRefer) {
				tempRefer += value;
			} else {
				tempRefer = value;
			}
			flagRefer = true;
		} else if(inDisabled) {
			tempDisabled = value;
		} else if(inLocation) {
			if(flagLocation) {
				tempLocation += value;
			} else {
				tempLocation = value;
			}
			flagLocation = true;
		} else if(inTags) {
			tempTags += value;
		} else if(inJustPlay) {
			tempJustPlay = value;
		} else if(inAfterEvent) {
			tempAfterEvent = value;
		} else if(inEit) {
			if(flagEit) {
				tempEit += value;
			} else {
				tempEit = value;
			}
			flagEit = true;
		}
	}

}
