/*
 * Stand-in for the plist parser library the app was written against, which no registry serves.
 * It keeps the members MarketsTable calls and hands the parsing on to dd-plist.
 */
package com.longevitysoft.android.xml.plist;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;

import java.io.InputStream;
import java.util.Map;

public class PListXMLParser {

	private PListXMLHandler handler;

	public void setHandler(PListXMLHandler handler) {
		this.handler = handler;
	}

	public PListXMLHandler getHandler() {
		return handler;
	}

	/**
	 * Parses the stream and leaves the result in the handler's plist.
	 */
	public void parse(InputStream in) throws Exception {
		handler.plist = new PList(convert(PropertyListParser.parse(in)));
	}

	/**
	 * Dictionaries stay dictionaries; every other value is kept as its text.
	 */
	private static PListObject convert(NSObject object) {
		if (object instanceof NSDictionary) {
			Dict dict = new Dict();
			for (Map.Entry<java.lang.String, NSObject> entry : ((NSDictionary) object).entrySet()) {
				dict.getConfigMap().put(entry.getKey(), convert(entry.getValue()));
			}
			return dict;
		}
		// Arrays, numbers, booleans and dates all become text strings here, whereas the library
		// gives each of them its own element type.
		return new com.longevitysoft.android.xml.plist.domain.String(object.toJavaObject().toString());
	}
}
