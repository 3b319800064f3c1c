/*
 * Turns an EPG event list into six parallel lists that endDocument adds in fixed order: start
 * times, durations, titles, service references, channel names and channel numbers. Each e2event
 * start clears the pending fields, its child end tags fill them from the text buffer, and its end
 * tag appends one entry to every list. Numbers skip section markers, whose references contain
 * "::".
 */
package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelDetailXmlParer extends DefaultHandler {

	private final String TAG_E2EVENT = "e2event";
	private final String TAG_E2EVENTSTART = "e2eventstart";
	private final String TAG_E2EVENTDURATION = "e2eventduration";
	private final String TAG_E2EVENTTITLE = "e2eventtitle";
	private final String TAG_E2EVENTSERVICEREFERENCE = "e2eventservicereference";
	private final String TAG_E2EVENTSERVICENAME = "e2eventservicename";

	private ArrayList<String> mServiceStartTimeArrayList;
	private ArrayList<String> mServiceDurationArrayList;
	private ArrayList<String> mEventTitleArrayList;
	private ArrayList<String> mServiceReferArrayList;
	private ArrayList<String> mServiceChannelNameArrayList;
	private ArrayList<String> mServiceNumberArrayList;
	private ArrayList<ArrayList<String>> mBouquetsDetailArrayList;
	/**
	 * Counts markers seen so far; reset per document.
	 */
	private int mSectionNumber = 0;

	private StringBuilder mText = new StringBuilder();
	private String tempStart = "";
	private String tempDuration = "";
	private String tempTitle = "";
	private String tempRefer = "";
	private String tempName = "";

	public ChannelDetailXmlParer() {

	}

	public ArrayList<ArrayList<String>> getBouquetsDetailArrayList() {
		return mBouquetsDetailArrayList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mServiceStartTimeArrayList = new ArrayList<String>();
		mServiceDurationArrayList = new ArrayList<String>();
		mEventTitleArrayList = new ArrayList<String>();
		mServiceReferArrayList = new ArrayList<String>();
		mServiceChannelNameArrayList = new ArrayList<String>();
		mServiceNumberArrayList = new ArrayList<String>();
		mBouquetsDetailArrayList = new ArrayList<ArrayList<String>>();
		mSectionNumber = 0;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		mBouquetsDetailArrayList.add(mServiceStartTimeArrayList);
		mBouquetsDetailArrayList.add(mServiceDurationArrayList);
		mBouquetsDetailArrayList.add(mEventTitleArrayList);
		mBouquetsDetailArrayList.add(mServiceReferArrayList);
		mBouquetsDetailArrayList.add(mServiceChannelNameArrayList);
		mBouquetsDetailArrayList.add(mServiceNumberArrayList);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		mText.setLength(0);
		switch (localName) {
		case TAG_E2EVENT:
			// Cleared per event so a field absent from one event becomes empty instead of
			// repeating the previous event's value.
			tempStart = "";
			tempDuration = "";
			tempTitle = "";
			tempRefer = "";
			tempName = "";
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		switch (localName) {
		case TAG_E2EVENTSTART:
			tempStart = mText.toString().trim();
			break;
		case TAG_E2EVENTDURATION:
			tempDuration = mText.toString().trim();
			break;
		case TAG_E2EVENTTITLE:
			tempTitle = mText.toString().trim();
			break;
		case TAG_E2EVENTSERVICEREFERENCE:
			tempRefer = mText.toString().trim();
			break;
		case TAG_E2EVENTSERVICENAME:
			tempName = mText.toString().trim();
			break;
		case TAG_E2EVENT:
			// Absent start or duration becomes "0", so these two lists never hold "", "None" or
			// "null".
			mServiceStartTimeArrayList.add(isMissing(tempStart) ? "0" : tempStart);
			mServiceDurationArrayList.add(isMissing(tempDuration) ? "0" : tempDuration);
			mEventTitleArrayList.add(tempTitle);
			mServiceReferArrayList.add(tempRefer);
			mServiceChannelNameArrayList.add(tempName);
			if (tempRefer.contains("::")) {
				mSectionNumber++;
			}
			// Number is events so far minus markers so far. For references A, M (a marker), B: A
			// gets 1-0=1, M gets 2-1=1, B gets 3-1=2. A marker repeats the number before it, or
			// gets 0 if it comes first.
			mServiceNumberArrayList.add("" + (mServiceReferArrayList.size() - mSectionNumber));
			break;
		}
	}

	private boolean isMissing(String value) {
		// None matches in any case, but null only in lower case, so "NULL" passes through
		// unchanged.
		return value.equals("") || value.equalsIgnoreCase("None") || value.equals("null");
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mText.append(ch, start, length);
	}
}
