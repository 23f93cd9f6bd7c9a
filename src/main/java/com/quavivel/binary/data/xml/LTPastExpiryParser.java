/*
 * Builds PastExpiryElement objects from a SAX stream of past expiries. Each opening "expiry"
 * element creates a new element and appends it to the shared parse result at once. The closing
 * asset, expiryLevel and expiryDate elements that follow then fill in that element from tmpResult.
 * startDocument must run before any expiryDate closes, because it creates the output date
 * formatter.
 */
package com.quavivel.binary.data.xml;

import com.quavivel.binary.data.PastExpiryElement;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LTPastExpiryParser extends LTXmlParser {
	
	private final static String TAG = "LTPastExpiryParser";
	
	private PastExpiryElement _pastExpiryElement;
	private SimpleDateFormat mFormatter;
	
	public LTPastExpiryParser() {
		super();
	}
	
	public void startDocument() throws SAXException{
		
		super.startDocument();
		Log.i(TAG, "startDocument");
		// The pattern gives a two-digit day, month and year, then 24-hour hours and minutes.
		mFormatter = new SimpleDateFormat("dd/MM/yy HH:mm",Locale.US);
	}
	
	public void endDocument() throws SAXException{
		super.endDocument();
		Log.i(TAG, "endDocument");
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);

		// Child elements must come after an opening "expiry", since they write into the most
		// recent element.
		if (localName.equalsIgnoreCase("expiry")) {
			_pastExpiryElement = new PastExpiryElement();
			
			_parseResult.parseResult.add(_pastExpiryElement);
		} 
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		if (localName.equalsIgnoreCase("asset")) {
			_pastExpiryElement.assetName = tmpResult;
		} else if (localName.equalsIgnoreCase("expiryLevel")) {
			_pastExpiryElement.expiryLevel = tmpResult;
		} else if (localName.equalsIgnoreCase("expiryDate")) {
			Date d;
			try {
				// The server-format date is re-rendered with mFormatter. If parsing fails,
				// expiryDate keeps whatever it held before.
				d = BinaryApp.getInstance().getServerFormatter().parse(tmpResult);
				_pastExpiryElement.expiryDate = mFormatter.format(d);
			} catch (ParseException e) {
			}
		} 
		// The base class's endElement runs only after tmpResult has been read.
		super.endElement(uri, localName, qName);
	}

}
