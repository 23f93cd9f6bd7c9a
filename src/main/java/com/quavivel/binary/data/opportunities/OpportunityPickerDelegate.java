/*
 * Callbacks for opening the market, expiry, chart, call or put choice of an opportunity; every
 * method except didOpenChart also receives an int tag.
 */
package com.quavivel.binary.data.opportunities;

public interface OpportunityPickerDelegate {

    void didOpenMarket(LTOpportunity opportunity, int tag);

    void didOpenExpiry(LTOpportunity opportunity, int tag);

    void didOpenChart(LTOpportunity opportunity);

    void didOpenCall(LTOpportunity opportunity, int tag);

    void didOpenPut(LTOpportunity opportunity, int tag);

}
