/*
 * Opens the named database at schema version 1 and creates the cookies and versions tables the
 * first time it is opened.
 */
package com.quavivel.common.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite helper that creates the cookies and versions tables. Subclasses add their own tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on databases that already exist.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CookiesTable.CREATE_TABLE.toString());
		db.execSQL(VersionsTable.CREATE_TABLE.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops both tables, which loses the stored cookies and file versions, and then
		// recreates them empty.
		db.execSQL("DROP TABLE IF EXISTS cookies");
		db.execSQL("DROP TABLE IF EXISTS versions");
		onCreate(db);
	}
}
