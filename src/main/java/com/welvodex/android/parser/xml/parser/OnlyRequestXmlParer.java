/*
 * SAX handler that reports whether a request succeeded: the result turns true when any e2state or
 * e2result element holds true, in any case and ignoring surrounding whitespace, and stays true for
 * the rest of the document.
 */
package com.welvodex.android.parser.xml.parser;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OnlyRequestXmlParer extends DefaultHandler {

	private final String TAG_E2STATE = "e2state";
	private final String TAG_E2RESULT = "e2result";

	private StringBuilder mText = new StringBuilder();
	private Boolean mResult = false;

	public OnlyRequestXmlParer() {

	}

	public Boolean getResult() {
		return mResult;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Reset per document; a document with neither tag, or with only false values, leaves
		// false.
		mResult = false;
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
		case TAG_E2STATE:
		case TAG_E2RESULT:
			if (mText.toString().trim().equalsIgnoreCase("true")) {
				mResult = true;
			}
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
