/*
 * Stand-in for the plist parser library's document: the root element of a parsed plist.
 */
package com.longevitysoft.android.xml.plist.domain;

public class PList {

	private PListObject root;

	public PList(PListObject root) {
		this.root = root;
	}

	public PListObject getRootElement() {
		return root;
	}
}
