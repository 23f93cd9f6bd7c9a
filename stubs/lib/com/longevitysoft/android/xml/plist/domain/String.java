/*
 * Stand-in for the plist parser library's text value; numbers and dates are kept as their text.
 */
package com.longevitysoft.android.xml.plist.domain;

public class String extends PListObject {

	private java.lang.String value;

	public String(java.lang.String value) {
		this.value = value;
	}

	public java.lang.String getValue() {
		return value;
	}
}
