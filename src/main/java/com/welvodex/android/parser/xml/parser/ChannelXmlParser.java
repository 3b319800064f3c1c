package com.welvodex.android.parser.xml.parser;

import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * The channels of a bouquet: [names, refs, numbers]. Section markers (refs with "::") get no
 * number of their own, as ChannelJsonParser counts them.
 */
public class ChannelXmlParser extends BouquetXmlParser {

	public ChannelXmlParser() {

	}

	public ArrayList<ArrayList<String>> getChannelArrayList() {
		return getBouquetArrayList();
	}

	@Override
	public void endDocument() throws SAXException {
		// Must run first, because it adds names at index 0 and refs at 1. The numbers then go to
		// index 2.
		super.endDocument();

		ArrayList<String> serviceReferArrayList = getBouquetArrayList().get(1);
		ArrayList<String> serviceNumberArrayList = new ArrayList<String>();
		int sectionNumber = 0;
		for (int i = 0; i < serviceReferArrayList.size(); i++) {
			if (serviceReferArrayList.get(i).contains("::")) {
				sectionNumber++;
			}
			// Refs A, "x::y", B give 1, 1, 2, the same numbering ChannelDetailXmlParer uses.
			serviceNumberArrayList.add("" + (i + 1 - sectionNumber));
		}
		getBouquetArrayList().add(serviceNumberArrayList);
	}
}
