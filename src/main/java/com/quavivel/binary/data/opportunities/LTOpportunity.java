/*
 * Holds one tradable opportunity's data, carries it between Android components as a Parcel, and
 * receives its own chart data as a listener. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them. LTPurchasedOpportunity appends its own fields after these, so
 * any change to the order or set of written fields must be made on both sides. Chart points, the
 * countdown timer, the graph view and the orientation flags are not written, so a copy rebuilt
 * from a Parcel starts without them.
 */
package com.quavivel.binary.data.opportunities;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.quavivel.binary.ui.screens.OptionrallyActivity;
import com.quavivel.common.data.ChartResponseListener;
import com.quavivel.common.ui.view.GraphView;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.ParcelableDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class LTOpportunity implements Parcelable, ChartResponseListener {

    public static final int Opportunity1minAfterInvestTime = 4;
    public static final int OpportunityWaitingForExpiry = 5;
    public static final int OpportunityClosed = 6;
    public static final int OpportunityRemove = 7;
    public static final int OpportunityPaused = 8;
    public static final int OpportunitySuspended = 9;
    public static final int OpportunityHidden = 10;
    public static final int OpportunityHidden2 = 11;
    public static final int OpportunityCreated = 1;
    public static final int OpportunityServerError = 0;
    public static final int OpportunityOpened = 2;
    public static final String POSITION = "position";
    /**
     * Booleans go into the Parcel as ints, TRUE for true and FALSE for false; on reading, any
     * value other than TRUE becomes false.
     */
    public static final int TRUE = 1;
    public static final int FALSE = 0;
    public static final int OpportunityLast10min = 3;
    public static final int oppIDIndex = 0;
    public static final int marketIdIndex = 1;
    public static final int expiryIndex = 2;
    public static final int locationIndex = 3;
    /**
     * Rebuilds an instance through the Parcel constructor; LTPurchasedOpportunity declares its own
     * CREATOR so that its extra fields are read too.
     */
    public static final Creator<LTOpportunity> CREATOR = new Creator<LTOpportunity>() {
        @Override
        public LTOpportunity createFromParcel(Parcel parcel) {
            return new LTOpportunity(parcel);
        }

        @Override
        public LTOpportunity[] newArray(int size) {
            return new LTOpportunity[size];
        }
    };
    public static final String TAG = "LTOpportunity";
    public ParcelableDate _closingEstimationLocalTime;
    public LTMarket _market;
    public float _level;
    public float _rndFloor;
    public float _rndCeiling;
    public byte _state;
    public ArrayList<Date> _additionalExpiries;
    public ParcelableDate _lastTimeToInvestLocalTime;
    public int _tradecolor;
    public int positionOnList;
    protected int _id;
    public long chartDate;
    public int _priority;
    public boolean _isWaitingForChange;
    public boolean _isValid;
    public int _oddsWin;
    public int _oddsLose;
    public String _noTradeMessage;
    public ParcelableDate _expiry;
    public OptionrallyActivity.TradeAdapter.TradeCountDownTimer mCountDownTimer;
    public GraphView landScapeChart;
    public LinkedList<Pair<Long, Float>> mPoints;
    public String mErrorChart;
    public long _lastUpdate;
    public float _lastChartLevel;
    public boolean _isChartOpened;
    public boolean isLandscape;

    /**
     * A fresh object has no list position (-1), is waiting for an id, is valid and has an empty
     * expiry list; _id stays 0 until setId changes it.
     */
    public LTOpportunity() {//constructor for non parcel obj

        positionOnList = -1;

        _isWaitingForChange = true;
        _additionalExpiries = new ArrayList<Date>();

        _isValid = true;
    }

    public LTOpportunity(Parcel in) {

        positionOnList = -1;
        _id = in.readInt();
        _oddsWin = in.readInt();
        _oddsLose = in.readInt();
        _priority = in.readInt();
        _rndFloor = in.readFloat();
        _rndCeiling = in.readFloat();
        _state = in.readByte();
        _tradecolor = in.readInt();
        _level = in.readFloat();
        _noTradeMessage = in.readString();
        // Each read must match writeToParcel's order one for one; a field read out of turn shifts
        // every later value.
        _isWaitingForChange = in.readInt() == TRUE;
        // The list is read back with this class's loader, so the Date entries written by writeList
        // come back as Date objects.
        _additionalExpiries = in.readArrayList(getClass().getClassLoader());
        _isValid = in.readInt() == TRUE;
        positionOnList = in.readInt();


        // The nested objects follow the flat fields, each read by its own CREATOR in the order
        // market, expiry, closing estimate, last time to invest.
        _market = LTMarket.CREATOR.createFromParcel(in);
        _expiry = ParcelableDate.CREATOR.createFromParcel(in);
        _closingEstimationLocalTime = ParcelableDate.CREATOR.createFromParcel(in);
        _lastTimeToInvestLocalTime = ParcelableDate.CREATOR.createFromParcel(in);
    }

    /**
     * Only a different id clears the waiting flag. A fresh object has _id 0, so setId(0) leaves
     * _isWaitingForChange true. setId(42) stores 42 and sets the flag false, and a second
     * setId(42) changes nothing.
     */
    public void setId(int oppId) {
        if (_id != oppId) {
            _id = oppId;
            _isWaitingForChange = false;
        }
    }

    public int getId() {
        return _id;
    }

    public boolean isWaitingForChange() {
        return _isWaitingForChange;
    }

    public void setWaitingForChange(boolean waitingForChange) {
        _isWaitingForChange = waitingForChange;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(_id);
        dest.writeInt(_oddsWin);
        dest.writeInt(_oddsLose);
        dest.writeInt(_priority);
        dest.writeFloat(_rndFloor);
        dest.writeFloat(_rndCeiling);
        dest.writeByte(_state);
        dest.writeInt(_tradecolor);
        dest.writeFloat(_level);
        dest.writeString(_noTradeMessage);
        dest.writeInt(_isWaitingForChange ? TRUE : FALSE);
        dest.writeList(_additionalExpiries);
        dest.writeInt(_isValid ? TRUE : FALSE);
        dest.writeInt(positionOnList);

        // _market and _expiry are written without a null check, so both must be set before the
        // object is parcelled.
        _market.writeToParcel(dest, 0);


        _expiry.writeToParcel(dest, 0);


        if (_closingEstimationLocalTime == null) {
            dest.writeValue(_closingEstimationLocalTime);
        } else {
            _closingEstimationLocalTime.writeToParcel(dest, 0);
        }

        if (_lastTimeToInvestLocalTime == null) {
            dest.writeValue(_lastTimeToInvestLocalTime);
        } else {
            _lastTimeToInvestLocalTime.writeToParcel(dest, 0);
        }


    }


    @Override
    public void chartResponseOK(LinkedList<Pair<Long, Float>> chartPoints) {
        // Keeps the latest points and the time they arrived, then passes them on to the landscape
        // graph only when one is attached.
        mPoints = chartPoints;
        _lastUpdate = System.currentTimeMillis();
        if (landScapeChart != null) {
            landScapeChart.chartResponseOK(chartPoints);
        }
    }

    @Override
    public void chartResponseFail(String message) {
        // Logs the failure and keeps its message in mErrorChart; the earlier mPoints and
        // _lastUpdate stay as they were.
        Log.e("chartResponseFail-", message);
        mErrorChart = message;
    }
}
