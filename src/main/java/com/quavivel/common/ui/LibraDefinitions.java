/*
 * Holds app-wide constants (skin and language ids, order sides, entry types, position list modes,
 * broker ids and trade colors) and the current skin id as a shared static field. It also has small
 * helpers that fetch localized text and the device's time zone offset.
 */
package com.quavivel.common.ui;

import com.quavivel.common.utils.Utils;

import java.util.Calendar;

public class LibraDefinitions {

	/**
	 * Current skin id, used as an index into LTSkinIdString; QuavivelApp sets it from the
	 * "lang_type" preference at start and again in setLanguage.
	 */
	public static int mSkinId;

	

	/**
	 * Language codes indexed by skin id, in the same order as the ids below; its 12 entries match
	 * MaxSkinId. Entry 0 (Detect) is never read by setLanguage, which restores the detected locale
	 * instead.
	 */
	public static final String[] LTSkinIdString={"en","he","en","tr","ru","es","it","ar","de","el","fr","zh"};
	
	public final static int kUSCountryCode = 220;
	public static final int BUY = 0;
	public static final int SELL = 1;
	

	/**
	 * Entry types use separate bits, and 0 means the type is not supported.
	 */
	public static final int EntryLimitType = 0x00000001;
	public static final int EntryStopType = 0x00000002;
	public static final int EntryTypeNotSupported = 0x00000000;
	
	public static final int OpenPositionsMode = 0;
	public static final int ClosedPositionsMode = 1;
	public static final int EntryOrdersMode = 2;
	

	public static final int AnyoptionBroker = 0;
	public static final int BForexBroker = 1;
	public static final int TradencyBroker = 2;
	public static final int FXGMBroker = 3;
	public static final int SpotOptionBroker = 4;
	public static final int FXCTBroker = 5 ;
	public static final int OptionRallyBroker = 6;

	
	public static final int Detect = 0;
	public static final int Hebrew = 1;
	public static final int English = 2;
	public static final int Turkish = 3;
	public static final int Russian = 4;
	public static final int Spanish = 5 ;
	public static final int Italian = 6 ;
	public static final int Arabic = 7;
	public static final int German =8;
	public static final int Greek=9;
	public static final int French=10;
	public static final int Chinese = 11;
	public static final int MaxSkinId =12;
	
	
	public static final int TradingActive = 0;
	public static final int TradingNotActive = 1;

	public static final int TradeColorLower = 0;
	public static final int TradeColorHigherNoChange = 1;
	public static final int TradeColorHigher = 2;

	public static String getTextValue(int resId) {
		return QuavivelApp.getAppContext().getString(resId);
	}

	public static String getTextValue(String strName) {
		return Utils.getString(strName);
	}

	public static String getTextValue(String strName, Object... additionalParams) {
		return Utils.getString(strName, additionalParams);
	}

	/**
	 * Returns minutes with the sign flipped: for GMT+2 with no DST, 7,200,000 ms / 60 / 1000 =
	 * 120, returned as -120.
	 */
	public static int timezoneOffset() {
		Calendar c = Calendar.getInstance();
		int timezone = (c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET))/60/1000;
		return timezone*-1;
	}
}
