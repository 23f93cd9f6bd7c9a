/*
 * Stand-in for the plist parser library's element type.
 */
package com.longevitysoft.android.xml.plist.domain;

public abstract class PListObject {
}
