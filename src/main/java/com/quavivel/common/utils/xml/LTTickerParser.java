/*
 * Turns a ticker response into LTTickerData objects. Opening a data element starts a new object,
 * and the rate, color, name and date elements fill it. Closing data adds the object to the shared
 * result list.
 */
package com.quavivel.common.utils.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LTTickerParser extends LTXmlParser {

	private static final String TAG = "LTTickerParser";
	
	private LTTickerData mTickerData;
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attrs);
		
		if(localName.equalsIgnoreCase("data")){
			mTickerData = new LTTickerData();
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Child values go to the most recent data element, so they must appear inside one. The
		// color value must be a decimal integer for Integer.valueOf.
		if(localName.equalsIgnoreCase("data")){
			_parseResult.parseResult.add(mTickerData);
		} else if(localName.equalsIgnoreCase("rate")){
			mTickerData.value = tmpResult;
		} else if(localName.equalsIgnoreCase("color")){
			mTickerData.color = Integer.valueOf(tmpResult);
		} else if(localName.equalsIgnoreCase("name")){
			mTickerData.name = tmpResult;
		} else if(localName.equalsIgnoreCase("date")){			
			mTickerData.date = tmpResult;
		}
		
		super.endElement(namespaceURI, localName, qName);
	}
	
	public static class LTTickerData{
		public String value;
		public int color;
		public String name;
		public String date;
	}
}
