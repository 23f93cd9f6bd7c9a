/*
 * Decodes binary live-feed messages into a caller-supplied list of LTOpportunity objects and into
 * market open flags, and builds the opportunities request sent through LTNetworkModule.
 * parseOptionsData overwrites the list's entries in place by position, so
 * setOpportunitiesArrToFill must be given a list before any parsing or sending. parseMarketsData
 * updates the shared LTMarket.markets map and the global open-markets flag, and
 * updateMarketListeners notifies each registered listener. writeDate packs a dash- and
 * colon-separated string into five bytes, the same count readDate consumes per date.
 */
package com.quavivel.binary.data;

import android.content.Context;

import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.binary.data.opportunities.LTOpportunity;
import com.quavivel.common.data.AssetPool;
import com.quavivel.common.data.Cookie;
import com.quavivel.common.data.MarketUpdateNotification;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.ParcelableDate;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

public class OptionsAssetPool extends AssetPool {

	/**
	 * Held by reference and shared with whoever set it: parseOptionsData mutates its elements,
	 * sendOpportunitiesRequest sends its size and getOpportunity searches it. It is null until
	 * setOpportunitiesArrToFill runs, and all three dereference it.
	 */
	protected ArrayList<LTOpportunity> mOpportunities;

	public OptionsAssetPool(Context c) {
		super(c);
	}

	@Override
	public AssetPool getAssetByIndex(byte assetIndex) {
		return null;
	}

	@Override
	public boolean setAssets(ArrayList<AssetPool> assetArray) {
		return false;
	}

	public void setOpportunitiesArrToFill(ArrayList<LTOpportunity> opps) {
		this.mOpportunities = opps;
	}

	/**
	 * Each record is read in the buffer's current byte order as: int id, byte win odds, short
	 * market id, byte lose odds, byte state, two 5-byte dates, byte trade colour, an int holding
	 * the level's float bits, a length byte plus two-byte chars for the no-trade message, then a
	 * count byte and that many 5-byte dates. Returns -1 without reading when more records arrive
	 * than opportunities exist or capacity is below _opportunityUpdateMessageSize per record;
	 * otherwise returns the position after the last record.
	 */
	@Override
	public int parseOptionsData(ByteBuffer buf, byte numberOfAssets) {

		Log.i("parseOptionsData=" + numberOfAssets + " " + buf.toString());
		if (numberOfAssets > mOpportunities.size()) {
			Log.i("Too many opportunities. received=" + numberOfAssets + " expected=" + mOpportunities.size());
			return -1;
		}
		if (buf.capacity() < _opportunityUpdateMessageSize * numberOfAssets) {
			Log.i("Buf length to short in parseOptionsData. Ignoring it.");
			return -1;
		}

		for (int i = 0; i < numberOfAssets; i++) {
			LTOpportunity opportunity = mOpportunities.get(i);

			int id = buf.getInt();
			Log.i("id=" + id);
			opportunity.setId(id);

			// get() is signed, so a byte of 0xC8 arrives as -56.
			int oddWin = buf.get();
			Log.i("oddWin=" + oddWin);
			opportunity._oddsWin = oddWin;
			short marketId = buf.getShort();
			Log.i("marketId=" + marketId);
			// The market is looked up again only when none is set or its id differs; an unknown id
			// leaves null, which later marks the record invalid if its state is non-zero.
			if (opportunity._market == null || (opportunity._market.getInt("Id") != marketId)) {
				opportunity._market = LTMarket.markets.get((int) marketId);
			}
			opportunity._oddsLose = buf.get();
			Log.i("oddsLose=" + opportunity._oddsLose);

			opportunity._state = buf.get();

			Log.i("_state=" + opportunity._state);
			// Both fields receive the same ParcelableDate instance.
			opportunity._expiry = opportunity._closingEstimationLocalTime = new ParcelableDate(readDate(buf));
			opportunity._lastTimeToInvestLocalTime = new ParcelableDate(readDate(buf));

			opportunity._tradecolor = buf.get();

			Log.i("_tradecolor=" + opportunity._tradecolor);

			opportunity._level = Float.intBitsToFloat(buf.getInt());

			Log.i("_level=" + opportunity._level);

			byte noTradeMessageLength = buf.get();
			Log.i("noTradeMessageLength=" + noTradeMessageLength);
			// The length counts bytes and each char takes two, so a length of 10 reads 5 chars;
			// zero or a negative length clears the message.
			if (noTradeMessageLength > 0) {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < noTradeMessageLength / 2; j++) {
					sb.append(buf.getChar());
				}
				Log.i("opportunity._noTradeMessage=" + sb.toString());

				opportunity._noTradeMessage = sb.toString();
			} else {
				opportunity._noTradeMessage = null;
			}

			byte receivedExpiriesCount = buf.get();
			Log.i("receivedExpiriesCount=" + receivedExpiriesCount);
			// Stored dates are overwritten in place and extra ones appended; entries past the
			// received count keep their old values. With 3 stored and 2 received, slots 0 and 1
			// are replaced and slot 2 is unchanged.
			int additionalExpiriesCount = opportunity._additionalExpiries.size();
			for (int j = 0; j < receivedExpiriesCount; j++) {
				Log.i("additionalExpiriesCount=" + additionalExpiriesCount);
				if (j < additionalExpiriesCount) {
					opportunity._additionalExpiries.set(j, readDate(buf));
				} else {
					opportunity._additionalExpiries.add(readDate(buf));
					additionalExpiriesCount++;
				}
			}

			// State 0 skips the checks and the record counts as valid. Any other state needs a
			// known market, both odds in 0–200, a state in 1–11 and both dates set; a failure sets
			// _isValid false and continue skips the assignment below.
			if (opportunity._state != 0) {
				if (opportunity._market == null || (opportunity._oddsWin < 0 || opportunity._oddsWin > 200)
						|| (opportunity._oddsLose < 0 || opportunity._oddsLose > 200)
						|| (opportunity._state < 1 || opportunity._state > 11) || opportunity._closingEstimationLocalTime == null
						|| opportunity._lastTimeToInvestLocalTime == null) {
					opportunity._isValid = false;
					continue;
				}
			}
			opportunity._isValid = true;
		}

		return buf.position();
	}

	@Override
	public int parseForexData(ByteBuffer buf, byte numberOfAssets) {
		return 0;
	}

	/**
	 * Reads five signed bytes as day, month, year, hour and minutes and joins them as "d-m-y-h:m",
	 * so bytes 5,3,24,14,30 give "5-3-24-14:30", which _inputFormatter then parses. A parse
	 * failure falls back to a fixed date built from a literal; a failure while reading the buffer
	 * returns null.
	 */
	private java.util.Date readDate(ByteBuffer buf) {

		int day;
		int month;
		int year;
		int hour;
		int minutes;
		java.util.Date res = null;

		try {
			day = buf.get();
			month = buf.get();
			year = buf.get();
			hour = buf.get();
			minutes = buf.get();

			Log.i("readDate=" + day + "/" + month + "/" + year + " - " + hour + ":" + minutes);

			try {
				String dstr = new StringBuilder().append(day).append("-").append(month).append("-").append(year).append("-").append(hour).append(":")
						.append(minutes).toString();

				res = _inputFormatter.parse(dstr);
			} catch (ParseException e) {
				res = null;

				Log.e(e);
			}
		} catch (Exception e) {
			Log.e(buf.toString());
			Log.e(e);
			return res;
		}
		if (res != null) {
			return res;
		}
		try {
			res = new java.util.Date("1/1/1970 0:00");
		} catch (Exception e) {
			Log.e(buf.toString());
			Log.e(e);
		}
		return res;
	}

	@Override
	public int parsePositionLiveData(ByteBuffer buf, byte numberOfAssets) {
		return 0;
	}

	/**
	 * Each 3-byte record is a little-endian short market id followed by an open byte, where only
	 * values above zero mean open. For example 05 00 01 marks market 5 open, while 0x80 reads as
	 * -128 and counts as closed.
	 */
	@Override
	public int parseMarketsData(ByteBuffer buf, byte length) {
		Log.i("parse market data");
		if (buf.capacity() < length * 3) {
			Log.i("Buf length to short in parseOptionsData. Ignoring it.");
			return -1;
		}

		// Cleared first so the flag ends true only if some known market in this message is open.
		LTMarket.setHasOpenMarkets(false);

		for (int i = 0; i < length; i++) {

			// The order is set on the buffer itself, so any later reads from it stay
			// little-endian.
			buf.order(ByteOrder.LITTLE_ENDIAN);
			short id = buf.getShort();
			byte isOpen = buf.get();
			LTMarket market = LTMarket.markets.get((int) id);
			// Ids missing from LTMarket.markets are skipped after their three bytes are consumed.
			if (market != null) {
				Boolean open = isOpen > 0;
				market.put("open", open);
				if (open) {
					LTMarket.setHasOpenMarkets(true);
				}

			}
		}

		return buf.position();
	}

	/**
	 * Returns false without sending unless the session id is set and its char count equals
	 * _sessionIdSizeInBytes. The message is the session id bytes in the platform default charset,
	 * _assetPoolMsgId, one byte each for the opportunity and cookie counts, then 12 bytes per
	 * cookie: 4-byte opp id, 2-byte little-endian market id, 5-byte expiry and 1-byte location.
	 */
	@Override
	public boolean sendOpportunitiesRequest(ArrayList<Cookie> cookies) {

		final String sessionId = LTUser.INSTANCE.sessionId;
		if (sessionId == null) {
			Log.e("sendOpportunitiesRequest - sessionId is null");
			return false;
		}
		if (sessionId.length() != _sessionIdSizeInBytes) {
			Log.e("sendOpportunitiesRequest - invalid sessionId size");
			return false;
		}

		ByteArrayBuffer b = new ByteArrayBuffer(_msgIdSizeInBytes + _sessionIdSizeInBytes + 1 + 1 + _assetValueSizeInBytes * (mAssets.size()));
		byte[] sId = sessionId.getBytes();
		b.append(sId, 0, sId.length);
		b.append(_assetPoolMsgId, 0, _assetPoolMsgId.length);
		byte[] numberOfAssets = new byte[2];
		// Casting keeps only the low 8 bits, so 300 opportunities would be sent as 44.
		numberOfAssets[0] = (byte) mOpportunities.size();
		numberOfAssets[1] = (byte) (cookies == null ? 0 : cookies.size());
		b.append(numberOfAssets, 0, 2);

		if (cookies != null) {
			for (Cookie c : cookies) {
				byte[] intValue = iToBytes(c.oppId);
				b.append(intValue, 0, 4);

				byte[] shortValue = shortToBytes((short) c.marketId);
				b.append(shortValue, 0, 2);

				b.append(writeDate(c.expiry), 0, 5);

				byte[] charValue = new byte[1];
				charValue[0] = (byte) c.cookieLocation;
				b.append(charValue, 0, 1);

			}
		}

		// Only the bytes appended: the buffer behind them grows in steps and may be longer.
		return LTNetworkModule.INSTANCE.sendLiveFeedData(b.toByteArray());
	}

	/**
	 * Splits on '-' and ':' and parses each field with Byte.parseByte, so "5-3-24-14:30" gives
	 * {5,3,24,14,30}. Fields must lie in -128..127. More than five fields throws
	 * ArrayIndexOutOfBoundsException, and fewer leave trailing zeros. A non-numeric field throws
	 * NumberFormatException, which this method does not catch.
	 */
	private byte[] writeDate(String date) {
		byte[] charDate = new byte[5];
		StringBuilder field = new StringBuilder();
		int fieldIndex = 0;

		for (int currIndex = 0; currIndex < date.length(); currIndex++) {
			char currentChar = date.charAt(currIndex);

			if (currentChar == '-' || currentChar == ':') {
				charDate[fieldIndex++] = Byte.parseByte(field.toString());
				field.delete(0, field.length());
			} else {
				field.append(currentChar);
			}

		}
		charDate[fieldIndex++] = Byte.parseByte(field.toString());
		return charDate;
	}

	/**
	 * Low byte first: 0x1234 gives {0x34, 0x12}, and -2 gives {0xFE, 0xFF}.
	 */
	public static byte[] shortToBytes(short value) {
		byte[] ret = new byte[2];
		ret[0] = (byte) (value & 0xff);
		ret[1] = (byte) ((value & 0xff00) >> 8);
		return ret;
	}

	@Override
	public boolean sendSymbolDeltaRequest() {
		return false;
	}

	@Override
	public void updateMarketListeners() {
		// Listeners run in the order they were added, on the caller's thread.
		for (MarketUpdateNotification listener : marketUpdatedListeners) {
			listener.marketUpdated();
		}
	}

	/**
	 * addMarketListener skips a listener already present by equals, so each is notified once per
	 * update.
	 */
	ArrayList<MarketUpdateNotification> marketUpdatedListeners = new ArrayList<MarketUpdateNotification>();

	public void addMarketListener(MarketUpdateNotification notification) {
		if (!marketUpdatedListeners.contains(notification)) {
			Log.i("addMarketListener, marketUpdatedListeners size = " + marketUpdatedListeners.size());
			marketUpdatedListeners.add(notification);
		}
	}

	public void removeMarketListener(MarketUpdateNotification listener) {
		if (marketUpdatedListeners != null && !marketUpdatedListeners.isEmpty()) {
			marketUpdatedListeners.remove(listener);
		}
	}

	/**
	 * Linear search that returns the first opportunity with that id, or null when none matches.
	 */
	public LTOpportunity getOpportunity(int oppId) {
		LTOpportunity ltOpportunity = null;
		for (LTOpportunity ltOpp : mOpportunities) {
			if (ltOpp.getId() == oppId) {
				ltOpportunity = ltOpp;
				break;
			}
		}
		return ltOpportunity;
	}
}
