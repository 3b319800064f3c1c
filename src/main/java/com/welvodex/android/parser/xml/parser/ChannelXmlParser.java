package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ChannelXmlParser extends DefaultHandler {

	private final String TAG_E2SERVICE = "e2service";
	private final String TAG_E2SERVICEREFERENCE = "e2servicereference";
	private final String TAG_E2SERVICENAME = "e2servicename";

	private ArrayList<String> mServiceNameArrayList;
	private ArrayList<String> mServiceReferArrayList;
	private ArrayList<String> mServiceNumberArrayList;
	private ArrayList<ArrayList<String>> mChannelArrayList;
	private int mSectionNumber = 0;

	private StringBuilder mText = new StringBuilder();
	private String tempName = "";
	private String tempRefer = "";

	public ChannelXmlParser() {

	}

	public ArrayList<ArrayList<String>> getChannelArrayList() {
		return mChannelArrayList;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		mServiceNameArrayList = new ArrayList<String>();
		mServiceReferArrayList = new ArrayList<String>();
		mServiceNumberArrayList = new ArrayList<String>();
		mChannelArrayList = new ArrayList<ArrayList<String>>();
		mSectionNumber = 0;
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();

		mChannelArrayList.add(mServiceNameArrayList);
		mChannelArrayList.add(mServiceReferArrayList);
		mChannelArrayList.add(mServiceNumberArrayList);
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		mText.setLength(0);
		switch (localName) {
		case TAG_E2SERVICE:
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
			if (tempRefer.contains("::")) {
				mSectionNumber++;
			}
			mServiceNumberArrayList.add("" + (mServiceReferArrayList.size() - mSectionNumber));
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
