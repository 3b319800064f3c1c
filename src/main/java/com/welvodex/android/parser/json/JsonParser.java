/*
 * Fetches a URL through XmlParser, with the current host's credentials, and returns the whole body
 * decoded as UTF-8; it does no JSON parsing itself.
 */
package com.welvodex.android.parser.json;

import com.welvodex.android.parser.xml.XmlParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class JsonParser {

	public static String getJsonObject(String url) {
		StringBuilder result = new StringBuilder();
		try {
			InputStream inputStream = XmlParser.getSaxParserResponse(url);
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			try {
				char[] buffer = new char[4096];
				int count;
				while ((count = reader.read(buffer)) != -1) {
					result.append(buffer, 0, count);
				}
			} finally {
				// Closing in finally releases the stream even when a read throws.
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, network or decoding, yields an empty string, which callers must treat
			// as no answer.
			return "";
		}
		return result.toString();
	}
}
