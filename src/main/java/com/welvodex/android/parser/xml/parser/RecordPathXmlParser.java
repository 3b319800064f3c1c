/*
 * SAX handler that joins the trimmed text of each element with a chosen tag, e2location by
 * default, into one comma-separated string that starts empty for each document.
 */
package com.welvodex.android.parser.xml.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RecordPathXmlParser extends DefaultHandler {

	private final String mTag;

	private StringBuilder mText = new StringBuilder();
	private String mLocation = "";

	public RecordPathXmlParser() {
		this("e2location");
	}

	/**
	 * Joins the texts of every element with the given tag with ",".
	 */
	protected RecordPathXmlParser(String _tag) {
		mTag = _tag;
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

		if (localName.equals(mTag)) {
			// No comma before the first value: locations /a/ and /b/ give "/a/,/b/". An empty
			// first value leaves the string empty and so vanishes, while a later empty one leaves
			// a trailing comma, as in "/a/,".
			mLocation += (mLocation.equals("") ? "" : ",") + mText.toString().trim();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		mText.append(ch, start, length);
	}
}
