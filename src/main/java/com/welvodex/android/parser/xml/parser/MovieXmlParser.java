/*
 * Gathers recordings from an XML movie listing into six parallel string lists (service name,
 * title, description, length, file name, service reference) and hands them out as a list of lists
 * after endDocument. Boolean in-element flags set by startElement steer characters into a
 * per-field buffer; endElement appends that buffer to its list and resets it. An element with no
 * text still adds an empty string, since its buffer starts at "". Values are stored exactly as
 * received, with no trimming.
 */
package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MovieXmlParser extends DefaultHandler {
	
	private final String TAG_E2SERVICENAME = "e2servicename";
	private final String TAG_E2TITLE = "e2title";
	private final String TAG_E2DESCRIPTION = "e2description";
	private final String TAG_E2LENGTH = "e2length";
	private final String TAG_E2FILENAME = "e2filename";
	private final String TAG_E2SERVICEREFERENCE = "e2servicereference";
	
	private boolean inServiceName = false;
	private boolean inTitle = false;
	private boolean inDescription = false;
	private boolean inLength = false;
	private boolean inFileName = false;
	private boolean inServiceRef = false;
	
	/**
	 * Each field buffer pairs with a flag: the first chunk after the element opens replaces the
	 * buffer, later chunks append, and endElement clears both.
	 */
	private String tempRefer = "";
	private boolean flagRefer = false;
	
	private String tempTitle = "";
	private boolean flagTitle = false;
	
	private String tempServiceName = "";
	private boolean flagServiceName = false;
	
	private String tempDescription = "";
	private boolean flagDescription = false;
	
	private String tempLength = "";
	private boolean flagLength = false;
	
	private String tempFileName = "";
	private boolean flagFileName = false;
	
	/**
	 * Per-field lists replaced by startDocument on each parse; index i across them names the same
	 * recording only when every recording has all six elements.
	 */
	private ArrayList<String> mMovieServiceNameArrayList;
	private ArrayList<String> mMovieEventNameArrayList;
	private ArrayList<String> mMovieDiscriptionArrayList;
	private ArrayList<String> mMovieLengthArrayList;
	private ArrayList<String> mMovieFileNameArrayList;
	private ArrayList<String> mMovieReferArrayList;
	
	private ArrayList<ArrayList<String>> mMovieInfoArrayList;
	
	public MovieXmlParser(){
		
	}
	
	private void setMovieInfo(ArrayList<ArrayList<String>> movieInfoArrayList){
		this.mMovieInfoArrayList = movieInfoArrayList;
	}
	
	public ArrayList<ArrayList<String>> getMovieInfo(){
		return this.mMovieInfoArrayList;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		mMovieServiceNameArrayList = new ArrayList<String>();
		mMovieEventNameArrayList = new ArrayList<String>();
		mMovieDiscriptionArrayList = new ArrayList<String>();
		mMovieLengthArrayList = new ArrayList<String>();
		mMovieFileNameArrayList = new ArrayList<String>();
		mMovieReferArrayList = new ArrayList<String>();
		
		// Set to an empty outer list here, so getMovieInfo returns an empty list rather than null
		// if parsing stops before endDocument.
		mMovieInfoArrayList = new ArrayList<ArrayList<String>>();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		ArrayList<ArrayList<String>> movieInfoArrayList = new ArrayList<ArrayList<String>>();
		// Outer order differs from the field declarations: 0 service name, 1 title, 2 length, 3
		// description, 4 file name, 5 service reference.
		movieInfoArrayList.add(mMovieServiceNameArrayList);
		movieInfoArrayList.add(mMovieEventNameArrayList);
		movieInfoArrayList.add(mMovieLengthArrayList);
		movieInfoArrayList.add(mMovieDiscriptionArrayList);
		movieInfoArrayList.add(mMovieFileNameArrayList);
		movieInfoArrayList.add(mMovieReferArrayList);
		
		setMovieInfo(movieInfoArrayList);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
	
		switch (localName) {
		case TAG_E2SERVICENAME:
			inServiceName = true;
			break;
		case TAG_E2TITLE:
			inTitle = true;
			break;
		case TAG_E2DESCRIPTION:
			inDescription = true;
			break;
		case TAG_E2LENGTH:
			inLength = true;
			break;
		case TAG_E2FILENAME:
			inFileName = true;
			break;
		case TAG_E2SERVICEREFERENCE:
			inServiceRef = true;
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		
		switch (localName) {
		case TAG_E2SERVICENAME:
			inServiceName = false;
			mMovieServiceNameArrayList.add(tempServiceName);
			flagServiceName = false;
			tempServiceName = "";
			break;
		case TAG_E2TITLE:
			inTitle = false;
			mMovieEventNameArrayList.add(tempTitle);
			flagTitle = false;
			tempTitle = "";
			break;
		case TAG_E2DESCRIPTION:
			inDescription = false;
			// Stored as received, including any whitespace around the text.
			mMovieDiscriptionArrayList.add(tempDescription);
			flagDescription = false;
			tempDescription = "";
			break;
		case TAG_E2LENGTH:
			inLength = false;
			// Length stays a string in whatever format the listing gives; nothing here parses it.
			mMovieLengthArrayList.add(tempLength);
			flagLength = false;
			tempLength = "";
			break;
		case TAG_E2FILENAME:
			inFileName = false;
			mMovieFileNameArrayList.add(tempFileName);
			flagFileName = false;
			tempFileName = "";
			break;
		case TAG_E2SERVICEREFERENCE:
			inServiceRef = false;
			mMovieReferArrayList.add(tempRefer);
			flagRefer = false;
			tempRefer = "";
			break;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)throws SAXException {
		super.characters(ch, start, length);
		
		String value = new String(ch, start, length);
		// Only one field takes each chunk; the order of these checks decides if two flags are
		// raised at once.
		if (inServiceName) {
			if (flagServiceName) {
				tempServiceName += value;
			} else {
				tempServiceName = value;
			}
			flagServiceName = true;
		} else if (inTitle) {
			if (flagTitle) {
				tempTitle += value;
			} else {
				tempTitle = value;
			}
			flagTitle = true;
		} else if (inDescription) {
			if (flagDescription) {
				tempDescription += value;
			} else {
				tempDescription = value;
			}
			flagDescription = true;
		} else if (inLength) {
			if (flagLength) {
				tempLength += value;
			} else {
				tempLength = value;
			}
			flagLength = true;
		} else if (inFileName) {
			if (flagFileName) {
				tempFileName += value;
			} else {
				tempFileName = value;
			}
			flagFileName = true;
		} else if (inServiceRef) {
			if (flagRefer) {
				tempRefer += value;
			} else {
				tempRefer = value;
			}
			flagRefer = true;
		}
	}
}
