/*
 * Builds the XML body of a banking history request for a date range and a page of rows. fillMsg
 * formats both dates as year/month/day in Locale.US and widens the range to whole days, from the
 * start of the first day to the last second of the last. Elements come out in the order fromDate,
 * toDate, startRow, pageSize.
 */
package com.quavivel.binary.data.xml;

import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LTBankingHistory extends LTXmlObject {
    private static final String PAGE_SIZE = "pageSize";
    private static final String START_ROW = "startRow";
    private static final String FROM_DATE = "fromDate";
    private static final String TO_DATE = "toDate";
    
    private Date _fromDate;
    private Date _toDate;
    private int _pageSize;
    private int _startRow;
    
    public LTBankingHistory(Date fromDate, Date toDate, int startRow, int pageSize) {
        _fromDate = fromDate;
        _toDate = toDate;
        _pageSize = pageSize;
        _startRow = startRow;
    }

    @Override
    protected String fillMsg() {
        // A new formatter is made on each call and uses the device's default time zone. The
        // time-of-day suffixes are added as fixed text, so the Dates' own hours and minutes are
        // dropped.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy/MM/dd", Locale.US);
        String fromDate = new StringBuilder(dateFormatter.format(_fromDate))
                .append(" 00:00:00").toString();
        String toDate = new StringBuilder(dateFormatter.format(_toDate))
                .append(" 23:59:59").toString();
        StringBuilder xml = new StringBuilder();
        xml.append(LTXmlUtils.openElement(FROM_DATE)).append(fromDate)
                .append(LTXmlUtils.closeElement(FROM_DATE));
        xml.append(LTXmlUtils.openElement(TO_DATE)).append(toDate)
                .append(LTXmlUtils.closeElement(TO_DATE));
        // The constructor takes startRow before pageSize, and the elements keep that same order
        // here.
        xml.append(LTXmlUtils.openElement(START_ROW)).append(_startRow)
        .append(LTXmlUtils.closeElement(START_ROW));
        xml.append(LTXmlUtils.openElement(PAGE_SIZE)).append(_pageSize)
                .append(LTXmlUtils.closeElement(PAGE_SIZE));
        return xml.toString();
    }
    
    

}
