/*
 * Copies the text of a user-details response into the shared LTUser.INSTANCE profile, one field
 * per recognised element name, matched ignoring case. The text is the tmpResult the base parser
 * gathered since the last start tag. The base handler then still runs for every element, so
 * status, error, balance and update handling apply to this response too.
 */
package com.quavivel.common.utils.xml;

import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.Log;

import org.xml.sax.SAXException;

public class LTUserDetailsParser extends LTXmlParser {

    private static final String TAG = LTUserDetailsParser.class
	    .getSimpleName();

    @Override
    public void endElement(String uri, String localName, String qName)
	    throws SAXException {
	Log.i(TAG, localName);

	if (localName.equalsIgnoreCase("firstName")) {
	    LTUser.INSTANCE.firstName = tmpResult;
	} else if (localName.equalsIgnoreCase("lastName")) {
	    LTUser.INSTANCE.lastName = tmpResult;
	} else if (localName.equalsIgnoreCase("userName")) {
	    LTUser.INSTANCE.username = tmpResult;
	} else if (localName.equalsIgnoreCase("cityName")) {
	    LTUser.INSTANCE.city = tmpResult;
	} else if (localName.equalsIgnoreCase("countryName")) {
	    LTUser.INSTANCE.countryName = tmpResult;
	} else if (localName.equalsIgnoreCase("stateName")) {
	    LTUser.INSTANCE.stateName = tmpResult;
	} else if (localName.equalsIgnoreCase("countryId")) {
	    // Integer.valueOf throws on empty or non-numeric text. The exception leaves the SAX parse,
	    // parse() stores its message as the parsing error, and the base handling for this element
	    // is skipped.
	    LTUser.INSTANCE.countryId = Integer.valueOf(tmpResult);
	} else if (localName.equalsIgnoreCase("email")) {
	    LTUser.INSTANCE.email = tmpResult;
	} else if (localName.equalsIgnoreCase("gender")) {
	    LTUser.INSTANCE.gender = tmpResult;
	} else if (localName.equalsIgnoreCase("landLinePhone")) {
	    LTUser.INSTANCE.additionalPhone = tmpResult;
	} else if (localName.equalsIgnoreCase("mobilePhone")) {
	    LTUser.INSTANCE.mobile = tmpResult;
	} else if (localName.equalsIgnoreCase("state")) {
	    // The same numeric rule as for countryId applies here.
	    LTUser.INSTANCE.stateId = Integer.valueOf(tmpResult);
	} else if (localName.equalsIgnoreCase("street")) {
	    LTUser.INSTANCE.streetAddress = tmpResult;
	} else if (localName.equalsIgnoreCase("streetNo")) {
	    LTUser.INSTANCE.aptNumber = tmpResult;
	} else if (localName.equalsIgnoreCase("zipCode")) {
	    LTUser.INSTANCE.zipCode = tmpResult;
	} else if (localName.equalsIgnoreCase("birthday")) {
	    LTUser.INSTANCE.birthday = tmpResult;
	}

	super.endElement(uri, localName, qName);
    }

}
