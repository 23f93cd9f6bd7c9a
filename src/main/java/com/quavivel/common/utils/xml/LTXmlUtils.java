package com.quavivel.common.utils.xml;

import com.quavivel.common.ui.LTUser;

/**
 * This enum holds some predefined values that are used in the XML communication
 * protocol.
 * 
 *
 */
public enum LTXmlUtils {

    /**
     * Single-value enum. All helpers are static, so INSTANCE is not needed to call them.
     */
    INSTANCE;

    /**
     * Key For Request Element.
     */
    public static final String REQ_ELEMENT = "req";

    public static final String MESSAGE_ELEMENT = "msg";

    private static final String OPEN_ELEMENT = "<";
    private static final String CLOSE_ELEMENT = ">";
    private static final String OPEN_END_ELEMENT = OPEN_ELEMENT + "/";
    private static final String SESSION_ID_ELEMENT = "session-id";
    private static final String ID_ELEMENT = "id";

    /**
     * 
     * @return open element tag.
     */
    public static String openElement(String element) {
	StringBuilder sb = new StringBuilder();
	// Example: "msg" gives "<msg>". The name is appended without any escaping.
	sb.append(OPEN_ELEMENT).append(element).append(CLOSE_ELEMENT);
	return sb.toString();
    }

    /**
     * 
     * @return close element tag.
     */
    public static String closeElement(String element) {
	StringBuilder sb = new StringBuilder();
	sb.append(OPEN_END_ELEMENT).append(element).append(CLOSE_ELEMENT);
	return sb.toString();
    }

    /**
     * 
     * @return Utility function to create the session id element in the proper
     *         XML format.
     */
    public static String createSessionIdElement() {
	// A sessionId of "abc" gives "<session-id>abc</session-id>"; a null sessionId is written as
	// the text null.
	StringBuilder sb = new StringBuilder(openElement(SESSION_ID_ELEMENT))
		.append(LTUser.INSTANCE.sessionId)
		.append(closeElement(SESSION_ID_ELEMENT));
	return sb.toString();
    }

    /**
     * 
     * @return Utility function to create the message id element that is used to
     *         uniqely identify an XML message between server and client. The
     *         ID is represented in base 10.
     */
    public static String createMessageIdElement(int id) {
	// Example: 42 gives "<id>42</id>" and -5 gives "<id>-5</id>".
	StringBuilder sb = new StringBuilder(openElement(ID_ELEMENT)).append(
		id).append(closeElement(ID_ELEMENT));
	return sb.toString();
    }
}
