package com.welvodex.android.parser.xml.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MovieTagXmlParser extends DefaultHandler {

	private final String TAG_E2TAG = "e2tag";

	private StringBuilder mText = new StringBuilder();
	private String mTags = "";

	public MovieTagXmlParser() {

	}

	public String getTags() {
		return mTags;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mTags = "";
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
		case TAG_E2TAG:
			mTags += (mTags.equals("") ? "" : ",") + mText.toString().trim();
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
