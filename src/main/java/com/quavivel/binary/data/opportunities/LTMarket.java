/*
 * Keeps one market's fields in a string-keyed map, and keeps the market state for the whole app in
 * static fields: the markets by id, whether any market is open, and the grouped chooser data.
 * loadMarketsData asks the database manager for every market and stores the grouped result that
 * getChooserData later returns. Instances pass between screens as parcels that carry the field map
 * and nothing else.
 */
package com.quavivel.binary.data.opportunities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavivel.binary.data.db.BinaryDBManager;
import com.quavivel.binary.ui.BinaryApp;
import com.quavivel.common.data.multichhoser.MultichooserData;

import java.util.HashMap;
import java.util.Map;

/**
 * A market as a map of its fields ("Id", "Name", "precision", "open"). The static map holds every
 * known market by id, filled from the markets table by loadMarketsData.
 */
public class LTMarket implements Parcelable {

	/**
	 * Shared by every screen, so readers see whatever the last load left in it.
	 */
	public static Map<Integer, LTMarket> markets = new HashMap<Integer, LTMarket>();

	/**
	 * False until setHasOpenMarkets is called.
	 */
	private static boolean sHasOpenMarkets;

	/**
	 * Null until loadMarketsData runs, so getChooserData returns null before the first load.
	 */
	private static MultichooserData sMarketsData;

	public static final Creator<LTMarket> CREATOR = new Creator<LTMarket>() {
		@Override
		public LTMarket createFromParcel(Parcel parcel) {
			LTMarket market = new LTMarket();
			// Reads back the map that writeToParcel wrote, and the class loader lets readMap
			// restore the field values.
			parcel.readMap(market.mFields, LTMarket.class.getClassLoader());
			return market;
		}

		@Override
		public LTMarket[] newArray(int size) {
			return new LTMarket[size];
		}
	};

	private HashMap<String, Object> mFields = new HashMap<String, Object>();

	public void put(String key, Object value) {
		mFields.put(key, value);
	}

	public int getInt(String key) {
		// The key must hold an Integer: a missing key unboxes null and throws, and a value of
		// another type fails the cast.
		return (Integer) mFields.get(key);
	}

	public String getString(String key) {
		return (String) mFields.get(key);
	}

	public boolean getBoolean(String key) {
		// Any value other than Boolean.TRUE reads as false, and so does a missing key.
		return Boolean.TRUE.equals(mFields.get(key));
	}

	public static boolean hasOpenMarkets() {
		return sHasOpenMarkets;
	}

	public static void setHasOpenMarkets(boolean hasOpenMarkets) {
		sHasOpenMarkets = hasOpenMarkets;
	}

	/**
	 * Reloads the markets from the markets table, which refills the static map, and keeps the
	 * grouped data for the market chooser.
	 */
	public static void loadMarketsData() {
		sMarketsData = ((BinaryDBManager) BinaryApp.getInstance().getDBManager()).getAllMarkets();
	}

	public static MultichooserData getChooserData() {
		return sMarketsData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole map is written, so every field value must be a type that Parcel.writeMap
		// accepts.
		dest.writeMap(mFields);
	}
}
