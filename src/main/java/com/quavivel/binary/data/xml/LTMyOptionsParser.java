/*
 * Turns a positions response into LTPurchasedOpportunity objects as SAX events arrive. Each
 * position start creates an object and adds it to the parse result at once. The field elements
 * that end after that write into the object from tmpResult. Names are matched ignoring case, and
 * the parent's endElement runs only after the value has been used.
 */
package com.quavivel.binary.data.xml;

import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTPurchasedOpportunity;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.ParcelableDate;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.text.ParseException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LTMyOptionsParser extends LTXmlParser {

    private final static String TAG = "LTMyOptionsParser";
    private LTPurchasedOpportunity _currentOpportunity;

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        Log.i(TAG, "startDocument");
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
        // The object joins the result before its fields are read, so a position cut off early
        // still appears, partly filled.
        if (localName.equalsIgnoreCase("position")) {
            _currentOpportunity = new LTPurchasedOpportunity();
            _parseResult.parseResult.add(_currentOpportunity);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        if (localName.equalsIgnoreCase("ticketId")) {
            _currentOpportunity._ticketId = Integer.valueOf(tmpResult);
        } else if (localName.equalsIgnoreCase("assetName")) {
            _currentOpportunity._assetName = tmpResult;
        } else if (localName.equalsIgnoreCase("assetId")) {
            // _market is taken from LTMarket.markets by the parsed asset id rather than built from
            // the response.
            _currentOpportunity._market = LTMarket.markets.get(Integer
                    .valueOf(tmpResult));
        } else if (localName.equalsIgnoreCase("amount")) {
            _currentOpportunity._amount = Float.valueOf(tmpResult);
        } else if (localName.equalsIgnoreCase("closedRate")) {
            _currentOpportunity._closingLevel = Float.valueOf(tmpResult);
            // Accuracy is the count of characters after the first point in the server's text,
            // which keeps trailing zeros that the float drops. For example, "1.23450" has length 7
            // and point index 1, giving 7 - 1 - 1 = 5 digits; "120" has no point and gives 0.
            int pointIndex = tmpResult.indexOf(".");
            if (pointIndex == -1) {
                _currentOpportunity._closingLevelAccuracy = 0;
            } else {
                _currentOpportunity._closingLevelAccuracy = tmpResult.length()
                        - pointIndex - 1;
            }
        } else if (localName.equalsIgnoreCase("openedRate")) {
            _currentOpportunity._purchaseLevel = Float.valueOf(tmpResult);
            int pointIndex = tmpResult.indexOf(".");
            if (pointIndex == -1) {
                _currentOpportunity._purchaseLevelAccuracy = 0;
            } else {
                _currentOpportunity._purchaseLevelAccuracy = tmpResult.length()
                        - pointIndex - 1;
            }
        } else if (localName.equalsIgnoreCase("timeOpenedGMT")) {
            try {
                // Times are parsed with the app's server formatter and wrapped in ParcelableDate.
                // On a ParseException the error is logged and the field keeps its previous value.
                _currentOpportunity._purchasedAt = new ParcelableDate(BinaryApp
                        .getInstance().getServerFormatter().parse(tmpResult));
            } catch (ParseException e) {
                Log.e(e);
            }
        } else if (localName.equalsIgnoreCase("timeClosedGMT")) {
            try {
                _currentOpportunity._settledAt = new ParcelableDate(BinaryApp
                        .getInstance().getServerFormatter().parse(tmpResult));
            } catch (ParseException e) {
                Log.e(e);
            }
        } else if (localName.equalsIgnoreCase("direction")) {
            // direction is stored as an integer in _type, replacing the -1 default.
            _currentOpportunity._type = Integer.valueOf(tmpResult);
        } else if (localName.equalsIgnoreCase("returnBelow")) {
            _currentOpportunity._returnBelow = Float.valueOf(tmpResult);
        } else if (localName.equalsIgnoreCase("returnAbove")) {
            _currentOpportunity._returnAbove = Float.valueOf(tmpResult);
        }

        super.endElement(uri, localName, qName);
    }

}
