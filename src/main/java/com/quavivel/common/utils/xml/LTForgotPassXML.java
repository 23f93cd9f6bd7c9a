/*
 * Builds the forgot-password request elements from values fixed at construction, in the order
 * username, email, brokerId, subBrokerId.
 */
package com.quavivel.common.utils.xml;

public class LTForgotPassXML extends LTXmlObject{

	private static final String USERNAME = "username";
	private static final String EMAIL = "email";
	private static final String BROKER_ID = "brokerId";
	private static final String SUB_BROKER_ID = "subBrokerId";
	
	private String mUserName, mEmail;
	private int mBrokerId, mSubBrokerId;

	public LTForgotPassXML(String userName, String email, int brokerId, int subBrokerId) {
		mUserName = userName;
		mEmail = email;
		mBrokerId = brokerId;
		mSubBrokerId = subBrokerId;
	}
	
	@Override
	protected String fillMsg() {
		StringBuilder xml = new StringBuilder();
		// Only the user name is optional; the other three elements are always written. A null
		// email is appended by StringBuilder as the text null.
		if (mUserName != null) {
			xml.append(LTXmlUtils.openElement(USERNAME)).append(mUserName).append(LTXmlUtils.closeElement(USERNAME));
		}
		xml.append(LTXmlUtils.openElement(EMAIL)).append(mEmail).append(LTXmlUtils.closeElement(EMAIL));
		xml.append(LTXmlUtils.openElement(BROKER_ID)).append(mBrokerId).append(LTXmlUtils.closeElement(BROKER_ID));
		xml.append(LTXmlUtils.openElement(SUB_BROKER_ID)).append(mSubBrokerId).append(LTXmlUtils.closeElement(SUB_BROKER_ID));
		return xml.toString();
	}

}
