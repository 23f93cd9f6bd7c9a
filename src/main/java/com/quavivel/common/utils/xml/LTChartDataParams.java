/*
 * Builds the chart-data request elements. marketId is always written. fromDate is written only
 * when a date was given, formatted with the app's server date formatter.
 */
package com.quavivel.common.utils.xml;

import com.quavivel.common.ui.QuavivelApp;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LTChartDataParams extends LTXmlObject {
	
	private static final String MARKETID = "marketId";
	private static final String FROMDATE = "fromDate";
	
	private int mMarketId;
	private Date mFromDate;

	public LTChartDataParams(int marketId, Date fromDate) {
		mMarketId = marketId;
		mFromDate = fromDate;
	}

	@Override
	protected String fillMsg() {
		StringBuilder xml = new StringBuilder();
		xml.append(LTXmlUtils.openElement(MARKETID)).append(mMarketId).append(LTXmlUtils.closeElement(MARKETID));
		// A null fromDate leaves the element out entirely instead of writing an empty one.
		if (mFromDate != null) {
			SimpleDateFormat dateFormatter = QuavivelApp.getInstance().getServerFormatter();

			xml.append(LTXmlUtils.openElement(FROMDATE)).append(dateFormatter.format(mFromDate)).append(LTXmlUtils.closeElement(FROMDATE));
		}
		return xml.toString();
	}
	

}
