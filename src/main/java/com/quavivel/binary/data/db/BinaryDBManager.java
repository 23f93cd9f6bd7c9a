/*
 * Opens the app's SQLite database through BinaryDatabaseHelper, wraps the handle in a MarketsTable
 * and forwards each market operation to that table. The constructor and openDatabase build the
 * helper, the database handle and the table in that order, ending with the inherited init().
 * closeDatabase only closes the helper; the table keeps its old handle until openDatabase replaces
 * it.
 */
package com.quavivel.binary.data.db;

import android.content.Context;
import android.util.Pair;

import com.quavivel.binary.data.opportunities.LTMarket;
import com.quavivel.common.data.db.LibraDBManager;
import com.quavivel.common.data.db.LibraMainDBManager;
import com.quavivel.common.data.multichhoser.MultichooserData;
import com.quavivel.common.utils.Log;

import java.io.InputStream;
import java.util.List;

/**
 * Gives the binary app access to its markets table on top of LibraMainDBManager.
 */
public class BinaryDBManager extends LibraMainDBManager implements LibraDBManager {

	private static final String TAG = "BinaryDBManager";

	private MarketsTable marketTable;

	public BinaryDBManager(Context context) {
		mContext = context;
		helper = new BinaryDatabaseHelper(context);
		mDb = helper.getWritableDatabase();

		// The table is built only after mDb is set, since it keeps that handle for every query.
		marketTable = new MarketsTable(mDb);
		init();
	}

	@Override
	public void openDatabase() {
		Log.d(TAG, "openDatabase");
		// The tables are made again over the newly opened database, as in the constructor.
		helper = new BinaryDatabaseHelper(mContext);
		mDb = helper.getWritableDatabase();
		marketTable = new MarketsTable(mDb);
		init();

	}

	@Override
	public void closeDatabase() {
		Log.d(TAG, "closeDatabase");
		// The helper, mDb and marketTable are left in place, so market calls before the next
		// openDatabase go through the handle that was open here.
		helper.close();
	}

	public void fillMarketTable(InputStream in) {
		marketTable.fillMarketTable(in);
	}

	public void clearMarketTable() {
		marketTable.clearTable();
	}

	public List<Pair<String, List<LTMarket>>> getMarketListAtSpecificGroup(String group) {
		return marketTable.getMarketListAtSpecificGroup(group);
	}

	public int getMarketID(String name) {
		return marketTable.getMarketID(name);
	}

	public int getMarketGroupID(int id) {
		return marketTable.getMarketGroupIDById(id);
	}
	public MultichooserData getAllMarkets()
	{
		return marketTable.getAllMarkets();
	}

}
