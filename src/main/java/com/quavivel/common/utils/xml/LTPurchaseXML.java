/*
 * Builds the purchase request elements from public fields that the caller sets after the
 * no-argument constructor. tradableId, amount, direction and rate are always written. Each other
 * field is written only when it is non-zero, or non-null for comments, so zero means "not sent".
 */
package com.quavivel.common.utils.xml;

public class LTPurchaseXML extends LTXmlObject{
	
	private static final String TRADEABLEID = "tradableId";
	private static final String AMOUNT = "amount";
	private static final String DIRECTION = "direction";
	private static final String RATE = "rate";
	private static final String STOPLOSSAMOUNT = "stopLossAmount";
	private static final String STOPLOSSRATE = "stopLossRate";
	private static final String TAKEPROFITAMOUNT = "takeProfitAmount";
	private static final String TAKEPROFITRATE = "takeProfitRate";
	private static final String COMMENTS = "comments";
	private static final String ACCOUNTID = "accountID";
	private static final String ODDSWIN = "oddsWin";
	private static final String ODDSLOSE = "oddsLose";
	private static final String EXPIRATIONDATE = "expirationDate";
	private static final String UTCOFFSET = "utcOffset";
	private static final String ORDERTYPE = "orderType";

	/**
	 * The fields are read only in fillMsg, so they may be set in any order before it runs.
	 */
	public int tradableId;
	public float amount;
	public int direction;
	public float rate;
	public int stopLossRate;
	public int stopLossAmount;
	public int takeProfitRate;
	public int takeProfitAmount;
	public String comments;
	public int accountID;
	public int oddsWin;
	public int oddsLose;
	public int utcOffset;
	public int orderType;
	
	public LTPurchaseXML(){}
	
	@Override
	protected String fillMsg() {
		StringBuilder xml = new StringBuilder();
    	
    	xml.append(LTXmlUtils.openElement(TRADEABLEID)).append(tradableId).append(LTXmlUtils.closeElement(TRADEABLEID));
    	// Floats are written with Float.toString. An amount of 100 appears as 100.0, and very
    	// small values switch to exponent form, such as 1.0E-4.
    	xml.append(LTXmlUtils.openElement(AMOUNT)).append(amount).append(LTXmlUtils.closeElement(AMOUNT)); 
    	xml.append(LTXmlUtils.openElement(DIRECTION)).append(direction).append(LTXmlUtils.closeElement(DIRECTION));
    	xml.append(LTXmlUtils.openElement(RATE)).append(rate).append(LTXmlUtils.closeElement(RATE)); 
    	// A stop-loss or take-profit of 0 cannot be sent explicitly: it looks the same as unset,
    	// so the element is left out.
    	if (stopLossAmount != 0){
    		xml.append(LTXmlUtils.openElement(STOPLOSSAMOUNT)).append(stopLossAmount).append(LTXmlUtils.closeElement(STOPLOSSAMOUNT));		
    	}
    	if (stopLossRate != 0){
    		xml.append(LTXmlUtils.openElement(STOPLOSSRATE)).append(stopLossRate).append(LTXmlUtils.closeElement(STOPLOSSRATE));		
    	}
    	if(takeProfitAmount != 0){
    		xml.append(LTXmlUtils.openElement(TAKEPROFITAMOUNT)).append(takeProfitAmount).append(LTXmlUtils.closeElement(TAKEPROFITAMOUNT));
    	}
    	if(takeProfitRate != 0){
    		xml.append(LTXmlUtils.openElement(TAKEPROFITRATE)).append(takeProfitRate).append(LTXmlUtils.closeElement(TAKEPROFITRATE));
    	}
    	// An empty comment string is still written as an empty element; only null leaves it out.
    	if (comments != null){
    		xml.append(LTXmlUtils.openElement(COMMENTS)).append(comments).append(LTXmlUtils.closeElement(COMMENTS));
    	}
    	if (accountID !=0){
    		xml.append(LTXmlUtils.openElement(ACCOUNTID)).append(accountID).append(LTXmlUtils.closeElement(ACCOUNTID));
    	}
    	if(oddsWin!=0){
    		xml.append(LTXmlUtils.openElement(ODDSWIN)).append(oddsWin).append(LTXmlUtils.closeElement(ODDSWIN));
    	}
    	if(oddsLose!=0){
    		xml.append(LTXmlUtils.openElement(ODDSLOSE)).append(oddsLose).append(LTXmlUtils.closeElement(ODDSLOSE));
    	}
    	// A UTC offset of zero, as on a GMT device, is left out just like an unset value.
    	if(utcOffset!=0){
    		xml.append(LTXmlUtils.openElement(UTCOFFSET)).append(utcOffset).append(LTXmlUtils.closeElement(UTCOFFSET));
    	}
    	if(orderType!=0){
    		xml.append(LTXmlUtils.openElement(ORDERTYPE)).append(orderType).append(LTXmlUtils.closeElement(ORDERTYPE));
    	}
		return xml.toString();
	}

}
