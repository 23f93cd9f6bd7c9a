package com.quavivel.common.data;

import android.content.Context;
import android.content.res.Resources;
import android.util.Pair;

import com.quavivel.R;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.ui.LTUser;
import com.quavivel.common.utils.Log;
import com.quavivel.common.utils.Utils;
import com.quavivel.common.utils.xml.LTPurchaseResponseParser;
import com.quavivel.common.utils.xml.LTXmlObject;
import com.quavivel.common.utils.xml.LTXmlParseResult;
import com.quavivel.common.utils.xml.LTXmlParser;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Abstract class for receiving binary data from the server
 *
 */
public abstract class AssetPool {
	
	/**
	 * Abstract member array list for the Asset pool 
	 */
	protected ArrayList<AssetPool> mAssets = new ArrayList<AssetPool>();
	
	private ArrayList<AssetUpdateNotification> assetUpdatedListeners = new ArrayList<AssetUpdateNotification>();
	
	protected SymbolDeltaRequestDelegate _symbolDeltaDelegate;
	/**
	 * Holds the current message id 
	 */
	public Short messageId;
	
	/**
	 * Message id of the asset pool request
	 */
	protected byte[] _assetPoolMsgId;
	
	protected int _msgIdSizeInBytes;
	protected int _sessionIdSizeInBytes;
	
	public short _msgIdPurchaseResponse;
	
	protected PurchaseConfirmationDelegate _purchaseDelegate;
	
	public ChartResponseListener _chartListener;
	
	/**
	 * Maximum number of digits to display after the
	 *  period in the asset quote.
	 */
	private int _maxDigitsForQuotes;
	
	private short _msgIdForex;
	public short _msgIdOptions;
	public short _msgIdMarketStatusUpdate;
	private short _msgIdLivePositions;
	private short _msgIdSymbolDeltaRequest;
	private short _msgIdKickout;
	
	protected int _assetValueSizeInBytes;
	protected int _opportunityUpdateMessageSize;
	private byte[] _assetPoolStopMsgId;
	public SimpleDateFormat _inputFormatter;
	
	/**
	 * Message ids come from integer resources. Outgoing ids are stored as 2 little-endian bytes,
	 * and incoming ids are kept as shorts to compare with the packet header.
	 */
	public AssetPool(Context context) {
		Resources res = context.getResources();
		Integer ires = res.getInteger(R.integer.AssetPoolMsgId);
		_assetPoolMsgId = toBytes(ires.shortValue());
		
		ires = res.getInteger(R.integer.AssetPoolForexMsgId);
		_msgIdForex = ires.shortValue();
		
		ires = res.getInteger(R.integer.AssetPoolOptionsMsgId);
		_msgIdOptions = ires.shortValue();
		
		ires = res.getInteger(R.integer.AssetPoolStopSendMsgId);
		_assetPoolStopMsgId = toBytes(ires.shortValue());
		
		ires = res.getInteger(R.integer.MarketStateUpdateMsgId);
		_msgIdMarketStatusUpdate = ires.shortValue();
		
		ires = res.getInteger(R.integer.PurchaseRequestMsgId);
		_msgIdPurchaseRequest = toBytes(ires.shortValue());
		
		ires = res.getInteger(R.integer.PurchaseResponseMsgId);
		_msgIdPurchaseResponse = ires.shortValue();
		
		ires = res.getInteger(R.integer.ChartRequestMsgId);
		_msgIdChartRequest = toBytes(ires.shortValue());
		
		ires = res.getInteger(R.integer.ChartResponseMsgId);
		_msgIdChartResponse = ires.shortValue();
		
		ires = res.getInteger(R.integer.BinaryKickoutMsgId);
		_msgIdKickout = ires.shortValue();
		
		// These sizes come from string resources; Integer.valueOf throws NumberFormatException if
		// a value is not a decimal number.
		_msgIdSizeInBytes = Integer.valueOf(Utils.getString("MsgIdSizeInBytes"));
		_sessionIdSizeInBytes = Integer.valueOf(Utils.getString("SessionIdLengthInBytes"));
		_assetValueSizeInBytes = Integer.valueOf(Utils.getString("AssetSizeInBytes"));
		_opportunityUpdateMessageSize = Integer.valueOf(Utils.getString("OpportunityUpdateMessageSize"));
		
		// Parses "dd-MM-yy-HH:mm" strings in GMT with English digits, whatever the device locale.
		_inputFormatter = new SimpleDateFormat("dd-MM-yy-HH:mm");
		_inputFormatter.setNumberFormat(NumberFormat.getNumberInstance(Locale.ENGLISH));
		_inputFormatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
	}
	
	
	public void setChartListener(ChartResponseListener chartListener) {
		_chartListener = chartListener;
	}
	
	/**
	 * Sends a binary message and stops the asset pool from sending data 
	 * @return true if sent ask for data successful
	 */
	public boolean stopSendingUpdates() {
		boolean ret = false;
		String sessionId = LTUser.INSTANCE.sessionId;
		// Returns false without sending when the live feed is down or there is no session.
		if(LTNetworkModule.INSTANCE.isLiveFeedConnected() && sessionId != null) {
			// The session id must have exactly _sessionIdSizeInBytes characters; otherwise nothing
			// is sent.
			if(sessionId.length() != _sessionIdSizeInBytes) {
				Log.e("sendOpportunitiesRequest - invalid sessionId size");
			}
			else {
				ByteArrayBuffer buff = new ByteArrayBuffer(_msgIdSizeInBytes + _sessionIdSizeInBytes); 
				// The session id goes first, then the stop message id.
				buff.append(sessionId.getBytes(), 0, sessionId.getBytes().length);
				buff.append(_assetPoolStopMsgId, 0, _assetPoolStopMsgId.length);
				ret = LTNetworkModule.INSTANCE.sendLiveFeedData(buff.buffer());
			}
		}

		return ret;
	}

	/**
	 * This function needs to be implemented in the inherited class. It will
	 * hold the information that needs to be sent in order to get the asset pool.
	 * @param cookies
	 * @return true if sent update request successful
	 */
	public abstract boolean sendOpportunitiesRequest(ArrayList<Cookie> cookies);
	
	/**
	 * This function needs to be implemented in the inherited class. It will
	 * hold the information that needs to be sent in order to get the asset symbols (updating the symbols database)
	 * @return
	 */
	public abstract boolean sendSymbolDeltaRequest();
	
	private byte[] _msgIdPurchaseRequest;
	
	/**
	 * The frame is the session id, the request message id, a 2-byte little-endian XML length, then
	 * the XML in UTF-8. With a 2-byte id, a 32-character session and 100 bytes of XML, the buffer
	 * is 136 bytes.
	 */
	public boolean sendPurchaseRequest(LTXmlObject purchaseDataXML) {
		boolean ret = false;
		
		String sessionId = LTUser.INSTANCE.sessionId;
		if(sessionId.length() != _sessionIdSizeInBytes) {
			Log.e("sendOpportunitiesRequest - invalid sessionId size");
		}
		else {
			Log.i("Session id=" + sessionId);
			String xmlStr = purchaseDataXML.buildXMLString();
			// Sizes count the XML's UTF-8 bytes, which outnumber its characters past ASCII.
			int xmlBytesLength = xmlStr.getBytes(StandardCharsets.UTF_8).length;
			
			ByteBuffer buff = ByteBuffer.allocate(_msgIdSizeInBytes + _sessionIdSizeInBytes + 2 + xmlBytesLength); 
			
			Log.i(xmlStr);
			
			byte[] sessionIdBytes = sessionId.getBytes();
			buff.put(sessionIdBytes);
			buff.put(_msgIdPurchaseRequest);
			// The length field holds the XML byte count, cast to 16 bits.
			short xmlStrLength = (short)xmlBytesLength;
			buff.put(toBytes(xmlStrLength));

			try {
				// The session id array is reused to hold the XML bytes written next.
				sessionIdBytes = xmlStr.getBytes("UTF-8");

			} catch (UnsupportedEncodingException e) {
				Log.e(e);
			}
			buff.put(sessionIdBytes);

			ret = LTNetworkModule.INSTANCE.sendLiveFeedData(buff.array());
		}
		
		return ret;
	}

	private byte[] _msgIdChartRequest;
	public boolean sendChartRequest(LTXmlObject purchaseDataXML) {
		return sendChartRequest(purchaseDataXML, false);
	}
	
	/**
	 * receiveGMT decides how parseChartResponse reads the timestamps of the response. It uses GMT
	 * when true and the device default time zone when false.
	 */
	public boolean sendChartRequest(LTXmlObject chartDataXML, boolean receiveGMT) {
		boolean ret = false;
		
		String sessionId = LTUser.INSTANCE.sessionId;
		if(sessionId.length() != _sessionIdSizeInBytes) {
			Log.e("sendOpportunitiesRequest - invalid sessionId size");
		}
		else {
			Log.i("Session id=" + sessionId);
			// Set before sending, so the flag is in place when the response arrives.
			_chartReceivedInGMT = receiveGMT;
			String xmlStr = chartDataXML.buildXMLString();
			Log.d(xmlStr);
			int xmlBytesLength = xmlStr.getBytes(StandardCharsets.UTF_8).length;
			ByteBuffer buff = ByteBuffer.allocate(_msgIdSizeInBytes + _sessionIdSizeInBytes + 2 + xmlBytesLength); 
			
			byte[] sessionIdBytes = sessionId.getBytes();
			buff.put(sessionIdBytes);
			buff.put(_msgIdChartRequest);
			short xmlStrLength = (short)xmlBytesLength;
			buff.put(toBytes(xmlStrLength));

			try {
				sessionIdBytes = xmlStr.getBytes("UTF-8");

			} catch (UnsupportedEncodingException e) {
				Log.e(e);
			}
			buff.put(sessionIdBytes);

			ret = LTNetworkModule.INSTANCE.sendLiveFeedData(buff.array());
		}
		
		return ret;
	}

	public short _msgIdChartResponse;
	private boolean _chartReceivedInGMT;

	/**
	 * This function is called when the the data arrives from server.
	 * It will call the specific types parsers to parse the data
	 * @param packetData
	 */
	public void receivedData(byte[] packetData) {
		int bytesRead = 0;
		
		ByteBuffer buf = ByteBuffer.wrap(packetData);
		// Incoming packets are little-endian, matching toBytes(short) on the outgoing side. The
		// first two bytes are the message id.
		buf.order(ByteOrder.LITTLE_ENDIAN);

		short msgId = buf.getShort();
		Log.i("ReceivedData msgId="+msgId);
		messageId = new Short(msgId);
		// This check stands apart from the else-if chain below, so that chain is still evaluated
		// for a Forex id.
		if (msgId == _msgIdForex) {
			//parse Forex params
			byte numberOfAssets = buf.get();
			bytesRead = parseForexData(buf, numberOfAssets);
		}
		if (msgId == _msgIdLivePositions+1) {
			//parse live data
			byte numberOfAssets = buf.get();
			bytesRead = parsePositionLiveData(buf, numberOfAssets);
		}
		else if (msgId == _msgIdForex + 1 || msgId == _msgIdOptions + 1 || msgId == _msgIdLivePositions+2) {	
			//parse data error
			Log.i("parseBinaryDataError market data");
			bytesRead = parseBinaryDataError(buf);
		}
		else if (msgId == _msgIdOptions) {
			//parse Options params
			byte numberOfAssets = buf.get();
			bytesRead = parseOptionsData(buf, numberOfAssets);
		}
		else if (msgId == _msgIdMarketStatusUpdate) {
			//parse Markets params
			byte numberOfAssets = buf.get();
			Log.i("parsing market data");
			bytesRead = parseMarketsData(buf, numberOfAssets);
		}
		else if (msgId == _msgIdPurchaseResponse || msgId == _msgIdPurchaseResponse + 1) {
			//parse purchase data
			bytesRead = parsePurchaseResponse(buf);
		}
		else if (msgId == _msgIdChartResponse) {
			//parse chart data
			parseChartResponse(buf);
		}
			else if (msgId == _msgIdChartResponse + 1) {
			//parse chart failed response
			parseChartFailure(buf);
		}
		else if (msgId == _msgIdKickout) {
			//parse kickout error
			Log.e("msgId == _msgIdKickout");
			Log.i("parseBinaryDataError market data");
			bytesRead = parseBinaryDataError(buf);
		}
		else if (msgId == _msgIdSymbolDeltaRequest) {
			//symbol delta messages are not parsed here
			
		}
		
		Log.i("bytesRead="+bytesRead);
	}

	/**
	 * This function parses the Forex data received from the server
	 * @param buf
	 * @param numberOfAssets
	 * @return
	 */
	public abstract int parseForexData(ByteBuffer buf, byte numberOfAssets);
	
	/**
	 * Little-endian: 0x1234 becomes {0x34, 0x12}.
	 */
	public static byte[] toBytes(short value) {
	  ByteBuffer buffer = ByteBuffer.allocate(2);
	  buffer.order(ByteOrder.LITTLE_ENDIAN); 
	  buffer.putShort(value);
	  return buffer.array();
	}
	
	/**
	 * The int view is created while the buffer is still in its default big-endian order, so 1
	 * becomes {0, 0, 0, 1}. The later order() call does not change the written bytes.
	 */
	public static byte[] toBytes(int value) {
		  ByteBuffer buffer = ByteBuffer.allocate(4); 
		  buffer.asIntBuffer().put(value);
		  buffer.order(ByteOrder.BIG_ENDIAN); 
		  return buffer.array();
	}
	
	/**
	 * The int view inherits little-endian order, so 1 becomes {1, 0, 0, 0}.
	 */
	public static byte[] iToBytes(int value) {
		  ByteBuffer buffer = ByteBuffer.allocate(4);
		  buffer = buffer.order(ByteOrder.LITTLE_ENDIAN);  
		  buffer.asIntBuffer().put(value);
		  
		  return buffer.array();
	}
	
	/**
	 * Parses the chart points received from the server and passes
	 * them to the chart listener
	 * @param buf
	 */
	private void parseChartResponse(ByteBuffer buf) {
		Log.i("parse chart response");
		
		// Each point is 10 bytes: a 4-byte float, then day, month, two-digit year, hour, minute
		// and second, one byte each. Three points take 30 bytes after this count.
		short dataPointsCount = buf.getShort();
		// The length check only logs; parsing goes on regardless.
		if (buf.capacity() < 2+dataPointsCount*10) {
			Log.i("parse chart response too short!");
		}
		
		Log.i("parsing  points" + dataPointsCount);
		
		LinkedList<Pair<Long, Float>> resultPoints = new LinkedList<Pair<Long, Float>>();
		// Matches the dash-joined string built below. For example, bytes 5, 3, 14, 9, 7, 0 give
		// "5-3-14-9-7-0".
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy-HH-mm-ss", Locale.ENGLISH);
		if(_chartReceivedInGMT == true) {
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		}
		
		// Any read or parse exception ends the loop. The points collected so far are still passed
		// to the listener.
		try {
			int sec = 0;
			int min = 0;
			int hr = 0;
			int day = 0;
			int mnth = 0;
			int yr = 0;
			StringBuilder dstr = new StringBuilder();
			float value = 0;
			for (int i = 0; i < dataPointsCount; i++) {
				//float's Convert
				int dataVal = buf.getInt();
				// The value arrives as raw float bits, read little-endian.
				value =  Float.intBitsToFloat(dataVal);
							
				day = buf.get();
				mnth = buf.get();
				yr = buf.get();
				hr = buf.get();
				min = buf.get();
				sec = buf.get();

				Log.i("parseChartResponse: value=" + value
						+ ", readDate=" 
						+ day + "/" + mnth + "/" + yr + " - " 
						+ hr + ":" + min + ":" + sec);
				
				dstr.append(day).append("-")
					.append(mnth).append("-")
					.append(yr).append("-")
					.append(hr).append("-")
					.append(min).append("-")
					.append(sec);
				Date d;
				d = sdf.parse(dstr.toString());
				resultPoints.add(new Pair<Long, Float>(d.getTime(), value));
			
				//clear StringBuilder
				dstr.delete(0, dstr.length());
			}
		}
		catch (Exception e) {
			Log.e(e);
		}
		
		if (_chartListener != null) {
			_chartListener.chartResponseOK(resultPoints);
		}
	}
	
	private void parseChartFailure(ByteBuffer buf) {
		
		// read xml length
		short bytesLen = buf.getShort();
		// A negative length, or one longer than the remaining bytes, returns without notifying the
		// chart listener.
		if (bytesLen < 0 || buf.remaining() < bytesLen) {
			Log.i("parseBinaryDataError too short!");
			return;
		}

		LTXmlParser parser = new LTXmlParser();
		
		byte[] xmlDataBuf;
		String strXmlData = null;
		try {
			xmlDataBuf = new byte[bytesLen];
			buf.get(xmlDataBuf);
			strXmlData = new String(xmlDataBuf, "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			Log.e(e);
		}
		
		Log.i(strXmlData);
		
		buf.position(buf.position());
		
		parser.createParser(parser);	
		LTXmlParseResult result = parser.parse(strXmlData);
		
		// chartResponseFail is called only when the XML parser reports an error.
		if (result.parsingError != null) {
			if (_chartListener != null) {
				_chartListener.chartResponseFail(result.parsingError.getErrorMessage());
			}
		}
	}
	
	
	/**
	 * Parses the purchase response and notifies the purchase delegate
	 * @param buf
	 * @return the buffer position after parsing, or -1 if the data is too short
	 */
	public int parsePurchaseResponse(ByteBuffer buf) {
		
		int bytesRead = 0;		
		// read xml length
		short bytesLen = buf.getShort();
		// Returns -1 without notifying the purchase delegate.
		if (bytesLen < 0 || buf.remaining() < bytesLen) {
			Log.i("parsePurchaseResponse too short!");
			return -1;
		}

		LTPurchaseResponseParser parser = new LTPurchaseResponseParser();
		
		byte[] xmlDataBuf;
		String strXmlData = null;
		try {
			xmlDataBuf = new byte[bytesLen];
			buf.get(xmlDataBuf);
			strXmlData = new String(xmlDataBuf, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			Log.e(e);
		}
		
		Log.i(strXmlData);
		
		buf.position(buf.position());
		
		parser.createParser(parser);	
		LTXmlParseResult result = parser.parse(strXmlData);
		if (result.parsingError != null) {
			if (_purchaseDelegate != null) {
				// Error code 445 goes to kickout instead of purchaseFailed.
				if (result.parsingError.getErrorCode() == LTXmlParseResult.LTParsingError.KICK_OUT_ERROR_CODE) {
					_purchaseDelegate.kickout(result.parsingError.getErrorMessage());
				}
				else {
					_purchaseDelegate.purchaseFailed(result.parsingError.getErrorMessage());
				}
			}
		}
		else {
			// On success, the first parse result is taken as the ticket id.
			String ticketId = (String)result.parseResult.get(0);
			if (_purchaseDelegate != null) {
				_purchaseDelegate.purchaseConfirmed(ticketId);
			}
		}
		
		// This is the absolute position, including the message id and length prefix. A 2-byte id,
		// a 2-byte length and 50 bytes of XML give 54.
		bytesRead = buf.position();
		return bytesRead;
	}
	
	/**
	 * Parses an error message and notifies the asset listeners
	 * @param buf
	 * @return the buffer position after parsing, or -1 if the data is too short
	 */
	public int parseBinaryDataError(ByteBuffer buf) {
		int bytesRead = 0;		
		// read xml length
		short bytesLen = buf.getShort();
		if (bytesLen < 0 || buf.remaining() < bytesLen) {
			Log.i("parseBinaryDataError too short!");
			return -1;
		}

		LTXmlParser parser = new LTXmlParser();
		
		byte[] xmlDataBuf;
		String strXmlData = null;
		try {
			xmlDataBuf = new byte[bytesLen];
			buf.get(xmlDataBuf);
			strXmlData = new String(xmlDataBuf, "UTF-8");

		} catch (UnsupportedEncodingException e) {
			Log.e(e);
		}
		
		Log.i(strXmlData);
		
		buf.position(buf.position());
		
		parser.createParser(parser);	
		LTXmlParseResult result = parser.parse(strXmlData);
		if (result.parsingError != null) {
			// Error code 445 notifies listeners through kickOut; every other code goes through
			// assetUpdatedFailed.
			if (result.parsingError.getErrorCode() != LTXmlParseResult.LTParsingError.KICK_OUT_ERROR_CODE) {
				for (AssetUpdateNotification listener : assetUpdatedListeners) {
					listener.assetUpdatedFailed(result.parsingError.getErrorMessage());
				}
			}
			else {
				for (AssetUpdateNotification listener : assetUpdatedListeners) {
					listener.kickOut(result.parsingError.getErrorMessage());
				}
			}
		}

		bytesRead = buf.position();
		return bytesRead;
	}

	/**
	 * This function parses the Options data received from the server
	 * @param buf
	 * @param numberOfAssets
	 * @return
	 */
	public abstract int parseOptionsData(ByteBuffer buf, byte numberOfAssets);
	
	/**
	 * This function parses the Markets data received from the server
	 * @param buf
	 * @param numberOfAssets
	 * @return
	 */
	public abstract int parseMarketsData(ByteBuffer buf, byte numberOfAssets);
	
	/**
	 * This functions parses the live data received from the server
	 * @param buf
	 * @param numberOfAssets
	 * @return
	 */
	public abstract int parsePositionLiveData(ByteBuffer buf, byte numberOfAssets);
	
	/**
	 * Adds an Asset listener to the AssetPool. 
	 * Whenever the data arrives and is parsed, its listeners will be initiated 
	 * @param listener
	 */
	public void addAssetListener(AssetUpdateNotification listener) {
		// The same listener, by equals, is registered only once.
		if (!assetUpdatedListeners.contains(listener)) {
			Log.i("addAssetListener, assetUpdatedListeners size = " + assetUpdatedListeners.size());
			assetUpdatedListeners.add(listener);
		}
	}
	
	/**
	 * Removes an Asset listener from the assetListeners ArrayList, so its 
	 * assetUpdated callback will never call again
	 * @param assetLis	Asset listener implementation
	 */
	public void removeAssetListener(AssetUpdateNotification assetLis) {
		// Removing a listener that is not registered does nothing.
		if (assetUpdatedListeners != null && !assetUpdatedListeners.isEmpty()){
			assetUpdatedListeners.remove(assetLis);
		}
	}
	
	/** 
	 * This function is called when data from the server was parsed and can go on to 
	 * the UI. It will initiate the listener of the asset listeners 
	 * */
	public void updateAssetListeners() {
		// Listeners run in registration order. Adding or removing a listener from inside
		// assetUpdated makes this loop throw ConcurrentModificationException.
		for (AssetUpdateNotification listener : assetUpdatedListeners){
			listener.assetUpdated();
		}
	}
	
	/**
	 * Only one purchase delegate is held; a new one replaces the previous.
	 */
	public void addPurchaseListener(PurchaseConfirmationDelegate purchaseListener) {
		_purchaseDelegate = purchaseListener;
	}
	
	public void removePurchaseListener() {
		_purchaseDelegate = null;
	}
	
	/**
	 * This function is called when data from the server was parsed and can go on to 
	 * the UI. It will initiate the listener of the markets listeners 
	 */
	public abstract void updateMarketListeners();
	
	public abstract AssetPool getAssetByIndex(byte assetIdx);
	
	/**
	 * Sets the assets of this pool
	 * @param assets
	 */
	public abstract boolean setAssets(ArrayList<AssetPool> assets);
}
