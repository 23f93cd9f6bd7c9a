/*
 * Builds the XML body of a positions request: a date range widened to whole days, flags for open
 * and closed positions, a market id and a page of rows. Dates are formatted as year/month/day in
 * Locale.US with the device's default time zone. Elements come out in the order fromDate, toDate,
 * getOpened, getClosed, marketId, startRow, pageSize.
 */
package com.quavivel.binary.data.xml;

import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LTGetPositions extends LTXmlObject {

    private static final String FROM_DATE = "fromDate";
    private static final String TO_DATE = "toDate";
    private static final String OPENED = "getOpened";
    private static final String CLOSED = "getClosed";
    private static final String MARKET_ID = "marketId";
    private static final String PAGE_SIZE = "pageSize";
    private static final String START_ROW = "startRow";

    private Date _fromDate;
    private Date _toDate;
    private boolean getOpened;
    private boolean getClosed;
    private int _marketId;
    private int _pageSize;
    private int _startRow;

    public LTGetPositions(Date fromDate, Date toDate, boolean opened,
            boolean closed, int marketId, int startRow, int pageSize) {
        _fromDate = fromDate;
        _toDate = toDate;
        this.getOpened = opened;
        this.getClosed = closed;
        _marketId = marketId;
        _pageSize = pageSize;
        _startRow = startRow;
    }

    @Override
    protected String fillMsg() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy/MM/dd", Locale.US);
        // The start date gets 00:00:00 and the end date 23:59:59, so both end days are covered in
        // full whatever hour the Date objects carry.
        String fromDate = new StringBuilder(dateFormatter.format(_fromDate))
                .append(" 00:00:00").toString();
        String toDate = new StringBuilder(dateFormatter.format(_toDate))
                .append(" 23:59:59").toString();
        StringBuilder xml = new StringBuilder();
        xml.append(LTXmlUtils.openElement(FROM_DATE)).append(fromDate)
                .append(LTXmlUtils.closeElement(FROM_DATE));
        xml.append(LTXmlUtils.openElement(TO_DATE)).append(toDate)
                .append(LTXmlUtils.closeElement(TO_DATE));
        // StringBuilder writes a boolean as the text true or false.
        xml.append(LTXmlUtils.openElement(OPENED)).append(getOpened)
                .append(LTXmlUtils.closeElement(OPENED));
        xml.append(LTXmlUtils.openElement(CLOSED)).append(getClosed)
                .append(LTXmlUtils.closeElement(CLOSED));
        // marketId is written with whatever value the caller passed, since there is no condition
        // around it.
        xml.append(LTXmlUtils.openElement(MARKET_ID)).append(_marketId)
                .append(LTXmlUtils.closeElement(MARKET_ID));
        xml.append(LTXmlUtils.openElement(START_ROW)).append(_startRow)
                .append(LTXmlUtils.closeElement(START_ROW));
        xml.append(LTXmlUtils.openElement(PAGE_SIZE)).append(_pageSize)
                .append(LTXmlUtils.closeElement(PAGE_SIZE));
        return xml.toString();
    }

}
