/*
 * Builds the XML body of a request for past expiries on one day, filtered by market and market
 * group and paged by start row and page size. The day is formatted as year/month/day in Locale.US
 * with the device's default time zone. It is always sent as midnight, 00:00:00, so the Date's own
 * time of day is dropped. Elements come out in the order expiryDate, marketId, marketGroupId,
 * startRow, pageSize.
 */
package com.quavivel.binary.data.xml;

import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LTPastExpiry extends LTXmlObject {

    private static final String EX_DATE = "expiryDate";
    private static final String MARKET_ID = "marketId";
    private static final String MARKET_GROUP_ID = "marketGroupId";
    private static final String PAGE_SIZE = "pageSize";
    private static final String START_ROW = "startRow";

    private Date _expiryDate;
    private int _marketGroupId;
    private int _marketId;
    private int _pageSize;
    private int _startRow;

    /**
     * The constructor takes marketGroupId before marketId, while fillMsg writes marketId first.
     */
    public LTPastExpiry(Date exDate, int marketGroupId, int marketId,
            int startRow, int pageSize) {
        _expiryDate = exDate;
        _marketGroupId = marketGroupId;
        _marketId = marketId;
        _pageSize = pageSize;
        _startRow = startRow;
    }

    @Override
    protected String fillMsg() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy/MM/dd", Locale.US);
        String expiryDate = new StringBuilder(dateFormatter.format(_expiryDate))
                .append(" 00:00:00").toString();
        StringBuilder xml = new StringBuilder();
        xml.append(LTXmlUtils.openElement(EX_DATE)).append(expiryDate)
                .append(LTXmlUtils.closeElement(EX_DATE));
        xml.append(LTXmlUtils.openElement(MARKET_ID)).append(_marketId)
                .append(LTXmlUtils.closeElement(MARKET_ID));
        xml.append(LTXmlUtils.openElement(MARKET_GROUP_ID))
                .append(_marketGroupId)
                .append(LTXmlUtils.closeElement(MARKET_GROUP_ID));
        xml.append(LTXmlUtils.openElement(START_ROW)).append(_startRow)
                .append(LTXmlUtils.closeElement(START_ROW));
        xml.append(LTXmlUtils.openElement(PAGE_SIZE)).append(_pageSize)
                .append(LTXmlUtils.closeElement(PAGE_SIZE));
        return xml.toString();
    }
}
