/*
 * Holds what one parse produced: parsingError stays null unless an error is recorded, and
 * parseResult is an object list that starts empty.
 */
package com.quavivel.common.utils.xml;

import com.quavivel.common.ui.LibraDefinitions;

import java.util.ArrayList;

public class LTXmlParseResult {

    public static class LTParsingError extends Exception {

	private int errorCode;
	private String message;

	public static final int KICK_OUT_ERROR_CODE = 445;
	public static final int USER_ALREADY_LOGIN = 210;

	public LTParsingError() {
	}

	/**
	 * Only the message is taken from the exception; the code keeps its default of 0.
	 */
	public LTParsingError(Exception e) {
	    this.message = e.getMessage();
	}

	public void setErrorCode(int errorCode) {
	    this.errorCode = errorCode;
	}

	public void setMessage(String message) {
	    this.message = message;
	}

	public int getErrorCode() {
	    return errorCode;
	}

	public String getErrorMessage() {
	    return message;
	}

	/**
	 * This is the generic error set when a status element reads ERROR. Later code and notice
	 * elements overwrite its code and message.
	 */
	static LTParsingError getError() {
	    LTParsingError error = new LTParsingError();
	    error.setMessage(LibraDefinitions.getTextValue("General_4"));
	    error.setErrorCode(0);
	    return error;
	}

    }

    public LTParsingError parsingError = null;
    public ArrayList<Object> parseResult = new ArrayList<Object>();

}
