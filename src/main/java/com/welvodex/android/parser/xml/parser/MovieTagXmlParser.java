package com.welvodex.android.parser.xml.parser;

/**
 * The box's movie tags (e2tag) joined with ",".
 */
public class MovieTagXmlParser extends RecordPathXmlParser {

	public MovieTagXmlParser() {
		super("e2tag");
	}

	/**
	 * Returns "" when the box has no tags.
	 */
	public String getTags() {
		return getLocation();
	}
}
