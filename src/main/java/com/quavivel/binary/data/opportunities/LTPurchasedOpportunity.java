/*
 * Extends the opportunity with the details of a bought position: levels with their decimal
 * accuracy, amount, direction type, ticket, returns, and purchase and settlement times. Its Parcel
 * form is the parent's layout followed by these fields. For that reason the Parcel constructor
 * calls super(in) first and writeToParcel calls super.writeToParcel first, and both sides must
 * keep the same order.
 */
package com.quavivel.binary.data.opportunities;

import android.os.Parcel;

import com.quavivel.common.utils.ParcelableDate;

public class LTPurchasedOpportunity extends LTOpportunity {

        /**
         * Hides the parent's CREATOR so that unparcelling yields an LTPurchasedOpportunity with
         * its extra fields read.
         */
        public static final Creator<LTOpportunity> CREATOR = new Creator<LTOpportunity>() {
            @Override
            public LTOpportunity createFromParcel(Parcel parcel) {
                return new LTPurchasedOpportunity(parcel);
            }

            @Override
            public LTOpportunity[] newArray(int size) {
                return new LTPurchasedOpportunity[size];
            }
        };
        public static final int OPTIONTYPECALL = 0;
        public static final int OPTIONTYPEPUT = 1;
        public static final String TAG = "LTPurchasedOpportunity";
        /**
         * Stays -1 until a value is set, as LTMyOptionsParser does from the direction element.
         */
        public int _type = -1;
        public float _purchaseLevel;
        public int _purchaseLevelAccuracy;
        public float _closingLevel;
        public int _closingLevelAccuracy;
        public float _amount;
        public int _ticketId;
        public String _assetName;
        public ParcelableDate _purchasedAt;
        public float _returnAbove, _returnBelow;
        public ParcelableDate _settledAt;

        /**
         * The implicit parent constructor still runs, giving positionOnList -1, an empty expiry
         * list, _isValid true and the waiting flag set.
         */
        public LTPurchasedOpportunity() {

        }

        /**
         * Assigns the parent's fields by reference, so _market, _expiry and
         * _closingEstimationLocalTime are shared with opp. _additionalExpiries, _isValid and
         * _lastTimeToInvestLocalTime are not taken from opp; they keep what the parent's
         * no-argument constructor or Java's defaults gave them.
         */
        public LTPurchasedOpportunity(final LTOpportunity opp) {
            this._id = opp._id;
            this._market = opp._market;
            this._expiry = opp._expiry;
            this._oddsWin = opp._oddsWin;
            this._oddsLose = opp._oddsLose;
            this._priority = opp._priority;
            this._rndFloor = opp._rndFloor;
            this._rndCeiling = opp._rndCeiling;
            this._state = opp._state;
            this._closingEstimationLocalTime = opp._closingEstimationLocalTime;
            this._tradecolor = opp._tradecolor;
            this._level = opp._level;
            this._noTradeMessage = opp._noTradeMessage;
            this._isWaitingForChange = opp._isWaitingForChange;
            this.positionOnList = opp.positionOnList;
        }

        public LTPurchasedOpportunity(Parcel in) {

            super(in);


            // The subclass fields start right where the parent's layout ends, in the same order
            // that writeToParcel writes them.
            _purchaseLevel = in.readFloat();
            _purchaseLevelAccuracy = in.readInt();
            _closingLevel = in.readFloat();
            _closingLevelAccuracy = in.readInt();
            _amount = in.readFloat();
            _type = in.readInt();
            _ticketId = in.readInt();
            _returnAbove = in.readFloat();
            _returnBelow = in.readFloat();
            _assetName = in.readString();

            _purchasedAt = ParcelableDate.CREATOR.createFromParcel(in);
            _settledAt = ParcelableDate.CREATOR.createFromParcel(in);
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {

            super.writeToParcel(dest, flags);


            dest.writeFloat(_purchaseLevel);
            dest.writeInt(_purchaseLevelAccuracy);
            dest.writeFloat(_closingLevel);
            dest.writeInt(_closingLevelAccuracy);
            dest.writeFloat(_amount);
            dest.writeInt(_type);
            dest.writeInt(_ticketId);
            dest.writeFloat(_returnAbove);
            dest.writeFloat(_returnBelow);
            dest.writeString(_assetName);


            if (_purchasedAt == null) {
                dest.writeValue(_purchasedAt);
            } else {
                _purchasedAt.writeToParcel(dest, 0);
            }
            if (_settledAt == null) {
                dest.writeValue(_settledAt);
            } else {
                _settledAt.writeToParcel(dest, 0);
            }


        }
    }
