/*
 * Carries a market id, opportunity id, expiry text and location; sendOpportunitiesRequest takes a
 * list of these.
 */
package com.quavivel.common.data;

/**
 * struct for sending marketId and oppId
 *
 */
public class Cookie {
	public int marketId;
	public int oppId;
	public String expiry;
	public int cookieLocation;
	
	public Cookie(int mId, int oId, String exp, int cookLoc) {
		marketId = mId;
		oppId = oId;
		expiry = exp;
		cookieLocation = cookLoc;
	}
}
