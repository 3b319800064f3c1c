package com.welvodex.android.parser.xml.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecordPathXmlParser extends DefaultHandler {

	private final String TAG_E2LOCATION = "e2location";

	private StringBuilder mText = new StringBuilder();
	private String mLocation = "";

	public RecordPathXmlParser() {

	}

	public String getLocation() {
		return mLocation;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mLocation = "";
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		mText.setLength(0);
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		switch (localName) {
		case TAG_E2LOCATION:
			mLocation += (mLocation.equals("") ? "" : ",") + mText.toString().trim();
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mText.append(ch, start, length);
	}
}
