/*
 * SAX handler that collects services from an e2service list into two parallel lists, names and
 * references, which endDocument places at index 0 and index 1 of the bouquet list. Element text is
 * gathered by characters into one buffer cleared at every start tag, and each end of e2service
 * appends the pending name and reference together, so both lists keep the same length. The result
 * is null until a document has been parsed, and each new parse replaces it.
 */
package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BouquetXmlParser extends DefaultHandler {

	private final String TAG_E2SERVICE = "e2service";
	private final String TAG_E2SERVICEREFERENCE = "e2servicereference";
	private final String TAG_E2SERVICENAME = "e2servicename";

	private ArrayList<String> mServiceNameArrayList;
	private ArrayList<String> mServiceReferArrayList;
	private ArrayList<ArrayList<String>> mBouquetArrayList;

	private StringBuilder mText = new StringBuilder();
	private String tempName = "";
	private String tempRefer = "";

	public BouquetXmlParser() {

	}

	public ArrayList<ArrayList<String>> getBouquetArrayList() {
		return mBouquetArrayList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mServiceNameArrayList = new ArrayList<String>();
		mServiceReferArrayList = new ArrayList<String>();
		mBouquetArrayList = new ArrayList<ArrayList<String>>();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		mBouquetArrayList.add(mServiceNameArrayList);
		mBouquetArrayList.add(mServiceReferArrayList);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		mText.setLength(0);
		switch (localName) {
		case TAG_E2SERVICE:
			// Reset so a service lacking a name or reference adds an empty string instead of the
			// previous service's value.
			tempName = "";
			tempRefer = "";
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		switch (localName) {
		case TAG_E2SERVICENAME:
			tempName = mText.toString().trim();
			break;
		case TAG_E2SERVICEREFERENCE:
			tempRefer = mText.toString().trim();
			break;
		case TAG_E2SERVICE:
			mServiceNameArrayList.add(tempName);
			mServiceReferArrayList.add(tempRefer);
			break;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may split one text node over several calls, so chunks are appended, not assigned.
		mText.append(ch, start, length);
	}
}
