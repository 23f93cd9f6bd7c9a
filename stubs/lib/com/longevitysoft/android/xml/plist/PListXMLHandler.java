/*
 * Stand-in for the plist parser library's handler: it holds the plist that PListXMLParser read.
 */
package com.longevitysoft.android.xml.plist;

import com.longevitysoft.android.xml.plist.domain.PList;

public class PListXMLHandler {

	PList plist;

	public PList getPlist() {
		return plist;
	}
}
