package com.quavivel.common.utils.xml;

/**
 * This is a representation of the Request object that can be serialized into
 * XML.
 * 
 *
 */
public class LTXmlObject {

    /**
     * 
     * @return The object presented in XML format.
     */
    public String buildXMLString() {
	StringBuilder xmlString = new StringBuilder();

	// Example: a fillMsg returning "<id>7</id>" gives "<msg><id>7</id></msg>".
	xmlString.append(LTXmlUtils.openElement(LTXmlUtils.MESSAGE_ELEMENT))
		.append(fillMsg())
		.append(LTXmlUtils.closeElement(LTXmlUtils.MESSAGE_ELEMENT));

	return xmlString.toString();
    }

    /**
     * This will be overridden and filled as a template method.
     * 
     * @return the message content placed inside the msg element.
     */
    protected String fillMsg() {
	// Subclasses supply the inner content. With this default, append writes the text null, giving
	// "<msg>null</msg>".
	return null;
    }
}
