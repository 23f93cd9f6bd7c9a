/*
 * Collects the value of every ticketId element, in document order, into the shared result list. It
 * then passes each end event on to LTXmlParser.
 */
package com.quavivel.common.utils.xml;

import com.quavivel.common.utils.Log;

import org.xml.sax.SAXException;

public class LTPurchaseResponseParser extends LTXmlParser {

	private static final String TAG = "LTPurchaseResponseParser";
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.i(TAG, localName);
		if(localName.equalsIgnoreCase("ticketId")){
			_parseResult.parseResult.add(tmpResult);
		}
		
		super.endElement(namespaceURI, localName, qName);
	}

	
	
}
