/*
 * Turns banking history XML into BankingHistoryElement objects as SAX events arrive. A transaction
 * start creates an element, and each field element inside it fills that element from tmpResult as
 * it ends. The transaction end then adds the element to the parse result and drops the reference.
 * Element names are matched ignoring case.
 */
package com.quavivel.binary.data.xml;

import com.quavivel.binary.data.BankingHistoryElement;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LTBankingHistoryParser extends LTXmlParser {

    private final static String TAG = "LTBankingHistoryParser";
    private BankingHistoryElement _bankingHistoryElement;
    private SimpleDateFormat mFormatter;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        Log.i(TAG, "startDocument");
        mFormatter = new SimpleDateFormat("dd/MM/yy HH:mm",
                Locale.US);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        Log.i(TAG, "endDocument");
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        if (localName.equalsIgnoreCase("transaction")) {
            _bankingHistoryElement = new BankingHistoryElement();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // The element is added only when its closing tag arrives, so a transaction cut off before
        // its end never reaches the result.
        if (localName.equalsIgnoreCase("transaction")) {
            this._parseResult.parseResult.add(_bankingHistoryElement);
            _bankingHistoryElement = null;
        }

        if (localName.equalsIgnoreCase("id")) {
            // Numeric fields use Integer.valueOf and Float.valueOf, which throw
            // NumberFormatException on non-numeric text.
            _bankingHistoryElement.transactionId = Integer.valueOf(tmpResult);
        } else if (localName.equalsIgnoreCase("currency")) {
            _bankingHistoryElement.currency = tmpResult;
        } else if (localName.equalsIgnoreCase("date")) {
            try {
                mFormatter = new SimpleDateFormat("dd/MM/yy HH:mm",
                        Locale.US);
                // The server's text is parsed with the app's server formatter and rewritten as
                // day/month/two-digit year and 24-hour time; text that fails to parse leaves date
                // unchanged.
                Date d = BinaryApp.getInstance().getServerFormatter()
                        .parse(tmpResult);
                _bankingHistoryElement.date = mFormatter.format(d);
            } catch (ParseException e) {
            }
        } else if (localName.equalsIgnoreCase("type")) {
            _bankingHistoryElement.transactionType = tmpResult;
        } else if (localName.equalsIgnoreCase("amount")) {
            _bankingHistoryElement.amount = Float.valueOf(tmpResult);
        } else if (localName.equalsIgnoreCase("paymentMethod")) {
            _bankingHistoryElement.method = tmpResult;
        } else if (_bankingHistoryElement != null && localName.equalsIgnoreCase("status")) {
            _bankingHistoryElement.status = tmpResult;
        }

        // The parent's endElement runs only after tmpResult has been read for this element.
        super.endElement(uri, localName, qName);
    }

}
