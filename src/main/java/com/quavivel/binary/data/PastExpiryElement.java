/*
 * Plain mutable holder for one past expiry's asset, date and level.
 */
package com.quavivel.binary.data;

public class PastExpiryElement {
	public String assetName;
	public String expiryDate;
	public String expiryLevel;
}
