/*
 * Gives callers one place to reach the cookies and versions tables, and passes each call straight
 * on to the table object. A subclass must set mDb and then call init, because the table objects
 * are made only there. Any method called before init fails on a null table.
 */
package com.quavivel.common.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quavivel.common.data.Cookie;

import java.util.ArrayList;

public class LibraMainDBManager
{
	protected DatabaseHelper helper;
	protected CookiesTable cookiesTable;
	protected VersionsTable verTable;
	protected Context mContext;
    protected SQLiteDatabase mDb;
    
	/**
	 * Must run after mDb is set. Each table keeps the reference given here, so assigning mDb later
	 * does not reach them.
	 */
	protected void init()
	{
		this.cookiesTable = new CookiesTable(mDb);
		this.verTable = new VersionsTable(mDb);
	}
	
	public ArrayList<Cookie> getCookies()
	{
		return cookiesTable.getCookies();
	}

	public void addCookie(Cookie cookie)
	{
		cookiesTable.addCookie(cookie);
	}

	/**
	 * Returns what the cookies table reports for removing the cookie of that market id.
	 */
	public boolean removeCookie(int marketId)
	{
		return cookiesTable.removeCookie(marketId);
	}
	
	public void addFile(String file, String ver)
	{
		verTable.addFile(file, ver);
	}
	
	/**
	 * Each entry reads "name:version,", except the last, which has no trailing comma.
	 */
	public ArrayList<String> getFiles()
	{
		return verTable.getFileAndVersions();
	}
	
	/**
	 * Passes the file and its new version to the versions table as they are.
	 */
	public void updateFileVersion(String file, String ver)
	{
		verTable.updateVersion(file, ver);
	}
	
}
