/*
 * Reads tuner signal figures from an XML response into an ExtendedHashMap under the keys SNR,
 * SNRDB, BER and ACG, stripping their unit suffixes. startElement raises a per-figure flag,
 * characters collects text while it is raised, and endElement cleans the text and stores it. The
 * map is created anew in startDocument, so getSignalHashMap returns null before any parse, and a
 * map from an earlier parse is not touched by a later one.
 */
package com.welvodex.android.parser.xml.parser;

import com.welvodex.android.parser.ExtendedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SignalXmlParser extends DefaultHandler {
	
	private final String TAG_E2SNR = "e2snr";
	private final String TAG_E2SNRDB = "e2snrdb";
	private final String TAG_E2BER = "e2ber";
	private final String TAG_E2ACG = "e2acg";
	
	private boolean inSNR = false;
	private boolean inSNRDB = false;
	private boolean inBER = false;
	private boolean inACG = false;
	
	private ExtendedHashMap mSignalHashMap;

	/**
	 * Per-figure buffers: the first chunk replaces the buffer while its flag is false, later
	 * chunks append, and endElement clears both.
	 */
	private String tempSNR = "";
	private boolean flagSNR = false;
	
	private String tempSNRDB = "";
	private boolean flagSNRDB = false;
	
	private String tempBER = "";
	private boolean flagBER = false;
	
	private String tempACG = "";
	private boolean flagACG = false;
	
	public SignalXmlParser() {
	}
	
	public ExtendedHashMap getSignalHashMap(){
		return this.mSignalHashMap;
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		this.mSignalHashMap = new ExtendedHashMap();
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		switch (localName) {
		case TAG_E2SNR:
			inSNR = true;
			break;
		case TAG_E2SNRDB:
			inSNRDB = true;
			break;
		case TAG_E2BER:
			inBER = true;
			break;
		case TAG_E2ACG:
			inACG = true;
			break;
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		switch (localName) {
		case TAG_E2SNR:
			inSNR = false;
			// Example: text " 87 % " loses the percent sign and the spaces and is stored as "87"
			// under SNR.
			mSignalHashMap.putString("SNR", tempSNR.replace("%", "").trim());
			flagSNR = false;
			tempSNR = "";
			break;
		case TAG_E2SNRDB:
			inSNRDB = false;
			// Only the exact "dB" is removed: "12.5 dB" becomes "12.5", while another spelling
			// such as "db" stays in the value.
			mSignalHashMap.putString("SNRDB", tempSNRDB.replace("dB", "").trim());
			flagSNRDB = false;
			tempSNRDB = "";
			break;
		case TAG_E2BER:
			inBER = false;
			// BER and ACG follow the SNR rule: every "%" is removed and the rest trimmed.
			mSignalHashMap.putString("BER", tempBER.replace("%", "").trim());
			flagBER = false;
			tempBER = "";
			break;
		case TAG_E2ACG:
			inACG = false;
			mSignalHashMap.putString("ACG", tempACG.replace("%", "").trim());
			flagACG = false;
			tempACG = "";
			break;
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		
		String value = new String(ch, start, length);

		// The first raised flag in this chain gets the chunk; text outside the four elements is
		// ignored.
		if (inSNR) {
			if (flagSNR) {
				tempSNR += value;
			} else {
				tempSNR = value;
			}
			flagSNR = true;
		} else if (inSNRDB) {
			if (flagSNRDB) {
				tempSNRDB += value;
			} else {
				tempSNRDB = value;
			}
			flagSNRDB = true;
		} else if (inBER) {
			if (flagBER) {
				tempBER += value;
			} else {
				tempBER = value;
			}
			flagBER = true;
		} else if (inACG) {
			if (flagACG) {
				tempACG += value;
			} else {
				tempACG = value;
			}
			flagACG = true;
		}
	}
}
