/*
 * Holds a market id and a start date through plain setters and getters; the Date is kept by
 * reference, not copied.
 */
package com.quavivel.common.data;

import java.util.Date;

public class LTChartDataParams {
	private int mMarketId;
	private Date mFromDate;

	public void setMarketId(int id) {
		mMarketId = id;
	}

	public void setFromDate(Date date) {
		mFromDate = date;
	}

	public int getMarketId() {
		return mMarketId;
	}

	public Date getFromDate() {
		return mFromDate;
	}
}
