/*
 * Binds the common database helper to this app's file and adds the markets table to the schema.
 * onCreate runs MarketsTable's CREATE statement before the parent's setup, and onUpgrade drops
 * that table before the parent's upgrade, so old market rows are never carried across versions.
 */
package com.quavivel.binary.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavivel.common.data.db.DatabaseHelper;
import com.quavivel.common.utils.Log;

public class BinaryDatabaseHelper extends DatabaseHelper {

	private static final String TAG = "BinaryDatabaseHelper";
	private static final String DATABASE_NAME = "optionrally.db";

	BinaryDatabaseHelper(Context context) {
		super(context, DATABASE_NAME);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MarketsTable.CREATE_TABLE.toString());
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		// This name must stay equal to MarketsTable's MARKET_TABLE, or the old table survives the
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS markets_spotoption");
		super.onUpgrade(db, oldVersion, newVersion);
	}

}
