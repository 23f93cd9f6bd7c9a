/*
 * Handles the login response as a SAX handler on top of LTXmlParser. As each element closes, its
 * value in tmpResult is copied into the LTUser singleton or the app's server time. Each element
 * whose name starts with file_ is decoded into a file. Files are handed to the app one step
 * behind: a file is held until the next file_ element or the end of the document. For that reason
 * hadPlistFiles is reset at startDocument and checked at both hand-over points.
 */
package com.quavivel.common.utils.xml;

import android.util.Base64;

import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.Log;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.Date;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LTLoginParser extends LTXmlParser {

	private static final String FILE_NAME_PREFIX = "file_";
	private static final String TAG = "LTLoginParser";
	private String fileName;
	private byte[] fileContent;
	/**
	 * True once a file_ element has been decoded, which means fileName and fileContent hold a file
	 * not yet passed to updateFiles.
	 */
	public boolean hadPlistFiles;
	
	@Override
	public void startDocument() throws SAXException {
		hadPlistFiles = false;
		super.startDocument();
	}
	
	@Override
	public void endDocument() throws SAXException {
		// The last file_ element is handed over here; each earlier one was handed over when the
		// next one arrived.
		if (hadPlistFiles) {
			QuavivelApp.getInstance().updateFiles(fileName,fileContent);
		}
		super.endDocument();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		super.startElement(namespaceURI, localName, qName, attrs);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.i(TAG, localName);
		
		if(localName.equalsIgnoreCase("currencyId")){
			// Integer.valueOf throws NumberFormatException if the value is not a decimal integer.
			LTUser.INSTANCE.setCurrencyId(Integer.valueOf(tmpResult));
		} else if(localName.equalsIgnoreCase("firstName")){
			LTUser.INSTANCE.firstName = tmpResult;
		} else if(localName.equalsIgnoreCase("lastName")){
			LTUser.INSTANCE.lastName = tmpResult;
		} else if(localName.equalsIgnoreCase("serverTimeGMT")){
			try {
				Date serverTime = QuavivelApp.getInstance().getServerFormatter().parse(tmpResult);
				QuavivelApp.getInstance().setServerTime(serverTime);
			} catch (ParseException e) {
				Log.e(e);
			}
		} else if(localName.equalsIgnoreCase("sessionId")){
			LTUser.INSTANCE.sessionId = tmpResult;
		} else if (localName.startsWith(FILE_NAME_PREFIX)) {
			Log.d("New update file exist" + tmpResult);
			// The file before this one is handed over before its name and content are replaced.
			if (hadPlistFiles) {
				QuavivelApp.getInstance().updateFiles(fileName,fileContent);
			}
			// For example, an element named file_rates gives the file name rates.
			fileName = localName.substring(FILE_NAME_PREFIX.length());
			// Update files arrive Base64-encoded and deflate-compressed
			fileContent = Base64.decode(tmpResult, Base64.DEFAULT);
			Inflater inflater = new Inflater();   
			inflater.setInput(fileContent, 0, fileContent.length); 
			byte[] result = new byte[1024];   
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				while(!inflater.finished() ) {
					int resultLength = inflater.inflate(result);
					// A zero-length result while the inflater wants more input or a dictionary
					// means the data ended early. Breaking out here stops an endless loop, and the
					// bytes inflated so far are kept.
					if (resultLength == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
						break;
					}
					bos.write(result, 0, resultLength);
				} 
			} catch (DataFormatException e) {
				Log.e(e);
			}
			inflater.end();
			fileContent =  bos.toByteArray();
			
			hadPlistFiles = true;
		}
		super.endElement(namespaceURI, localName, qName);
	}

}
