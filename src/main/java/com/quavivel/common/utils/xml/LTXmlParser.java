package com.quavivel.common.utils.xml;

import com.quavivel.common.ui.LTUser;
import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * With this parser we filter the response XML from the server.
 *
 */
public class LTXmlParser extends DefaultHandler {

	private static final String TAG = LTXmlParser.class.getSimpleName();

	protected static final String RES_ELEMENT = "res";
	protected static final String STATUS_ELEMENT = "status";
	protected static final String ERROR_ELEMENT = "error";

	private XMLReader mXr;
	private boolean recordResults;
	protected String tmpResult;

	protected LTXmlParseResult _parseResult;
	private boolean _doneParsing;

	private String _mandatoryUpdateString;
	private String _mandatoryUpdateLink;

	/**
	 * create a new {@link XMLReader} using the SAX Parsers.
	 * 
	 * @param myHandler
	 *            this given handler handles the content/end of element and
	 *            anything else that should be overridden.
	 */
	public void createParser(LTXmlParser myHandler) {
		SAXParserFactory spf;

		spf = SAXParserFactory.newInstance();
		// The handlers match elements by localName, which only a namespace-aware parser fills.
		spf.setNamespaceAware(true);
		// Do not resolve external entities from server responses.
		try {
			spf.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			spf.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
		} catch (Exception e) {
			// If the factory rejects either feature, parsing still goes ahead with the factory
			// defaults.
			Log.e(TAG, e, "external entity features not supported");
		}
		SAXParser sp;
		try {
			// On failure mXr stays null, so parse() hits a NullPointerException that its catch
			// turns into a parsingError.
			sp = spf.newSAXParser();
			mXr = sp.getXMLReader();
			mXr.setContentHandler(myHandler);
		} catch (SAXException e) {
			Log.e(TAG, e, "probably Not an XML file");
		} catch (ParserConfigurationException e) {
			Log.e(e);
		}

	}

	/**
	 * Initiates parsing operation.
	 * 
	 * @param xml
	 *            String contains the XML that the handlers will operate upon.
	 */
	public LTXmlParseResult parse(String xml) {
		try {
			// A fresh result on each call keeps an error from an earlier parse from carrying over.
			// It is created first because the catch writes into it.
			_parseResult = new LTXmlParseResult();
			// An update message or link of an earlier parse does not carry over either.
			_mandatoryUpdateString = null;
			_mandatoryUpdateLink = null;
			// getBytes uses the platform default charset.
			byte[] bytes = xml.getBytes();
			InputStream is = new ByteArrayInputStream(bytes);
			mXr.parse(new InputSource(is));
		} catch (Exception e) {
			Log.e(TAG, e, "probably Not an XML file");
			_parseResult.parsingError = new LTXmlParseResult.LTParsingError();
			_parseResult.parsingError.setMessage(e.getMessage());
		}
		return _parseResult;
	}

	@Override
	public void error(SAXParseException e) throws SAXException {
		super.error(e);

		_parseResult.parsingError = new LTXmlParseResult.LTParsingError(e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		super.fatalError(e);

		_parseResult.parsingError = new LTXmlParseResult.LTParsingError(e);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// tmpResult starts empty at every element, so endElement can call equalsIgnoreCase and
		// length on it without a null check.
		recordResults = true;
		tmpResult = new String();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		_doneParsing = true;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		recordResults = false;
		// A status of ERROR creates the generic error. Code and notice are applied only once that
		// error exists, so they count only when they follow the status in the document.
		if (localName.equalsIgnoreCase(STATUS_ELEMENT)
				&& tmpResult.equalsIgnoreCase("ERROR")) {
			_parseResult.parsingError = LTXmlParseResult.LTParsingError.getError();
		} else if (_parseResult.parsingError != null
				&& localName.equalsIgnoreCase("code")) {
			// Keeps the part before the first dot, so "445.0" gives 445 and "210" gives 210. Empty
			// or non-numeric text makes Integer.valueOf throw, and parse() then replaces the error
			// with one carrying that exception's message.
			int end = tmpResult.indexOf(".");
			if (end < 0) {
				end = tmpResult.length();
			}
			_parseResult.parsingError.setErrorCode(Integer.valueOf(tmpResult
					.substring(0, end)));
		} else if (_parseResult.parsingError != null
				&& localName.equalsIgnoreCase("notice")) {
			_parseResult.parsingError.setMessage(tmpResult);
		} else if (localName.equalsIgnoreCase("balance")
				&& tmpResult.length() > 0) {
			LTUser.INSTANCE.balance = Float.valueOf(tmpResult);
		} else if (localName.equalsIgnoreCase("margin")
				&& tmpResult.length() > 0) {
			LTUser.INSTANCE.margin = Float.valueOf(tmpResult);
		} else if (localName.equalsIgnoreCase("mandatoryUpdateMsg")) {
			// The update fires once both the message and the link have been seen, whichever
			// element ends second.
			_mandatoryUpdateString = tmpResult;
			if (_mandatoryUpdateLink != null) {
				QuavivelApp.getInstance().mandatoryUpdate(
						_mandatoryUpdateLink, _mandatoryUpdateString);
			}
		} else if (localName.equalsIgnoreCase("mandatoryUpdateLink")) {
			_mandatoryUpdateLink = tmpResult;
			if (_mandatoryUpdateString != null) {
				QuavivelApp.getInstance().mandatoryUpdate(
						_mandatoryUpdateLink, _mandatoryUpdateString);
			}
		}

		recordResults = false;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is kept only between a start tag and the next end tag, so whitespace after an end
		// tag is ignored. The parser may hand one text over in several calls (at an entity such as
		// &amp;, or at the end of its buffer), so each call appends.
		if (recordResults) {
			tmpResult = tmpResult + new String(ch, start, length);
		}
	}

}
