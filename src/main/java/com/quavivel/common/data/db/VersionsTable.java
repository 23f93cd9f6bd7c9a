/*
 * Keeps a table of file names and their version strings. addFile always inserts a new row,
 * updateVersion changes the version on every row with the given name, and getFileAndVersions
 * returns the rows as "name:version" strings ready to be joined with commas. Errors are logged and
 * swallowed.
 */
package com.quavivel.common.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quavivel.common.utils.Log;

import java.util.ArrayList;

class  VersionsTable
{
    private static final String TAG = "CookiesTable";

	private static final String VER_TABLE = "versions";
	private static final String KEY_ROWID = "_id";
	private static final String KEY_FILENAME = "FileName";
	private static final String KEY_VERSION = "Version";
	
	/**
	 * These follow the column order of CREATE_TABLE, which a query with a null column list
	 * returns.
	 */
	private static final int IX_ROWID = 0;
	private static final int IX_FILENAME_ID = 1;
	private static final int IX_VERSION_ID = 2;

	/**
	 * A row inserted without a version gets the default 1.0.
	 */
	static final StringBuilder CREATE_TABLE = new StringBuilder()
	.append("CREATE TABLE ")
	.append("'").append(VER_TABLE).append("'")
	.append(" (")
	.append("'").append(KEY_ROWID).append("' integer primary key autoincrement,")
	.append("'").append(KEY_FILENAME).append("' TEXT NOT NULL,")
	.append("'").append(KEY_VERSION).append("' TEXT default 1.0")
	.append(");");
     
    private SQLiteDatabase mDb;
    
    VersionsTable(SQLiteDatabase db) 
    {
    	Log.d(TAG, "CTOR");
        mDb = db;
    }
    
    void updateVersion(String fileName, String ver) 
    {
		Log.d(TAG, "updateVersion=" + fileName + ":" + ver);
		try 
		{
		    ContentValues initialValues = new ContentValues(1);
		    initialValues.put(KEY_VERSION, ver);
		    // The file name is passed as a bound argument, so names containing quotes need no
		    // escaping.
		    mDb.update(VER_TABLE, initialValues, KEY_FILENAME + "=?", new String[] { fileName });
		    initialValues.clear();
		} 
		catch (Exception e) 
		{
		    Log.e("DB Error", e);
		}
    }
    
    /**
     * Nothing checks for an existing row with this name, so calling this twice for one file leaves
     * two rows, and a later updateVersion then changes both.
     */
    void addFile(String fileName, String ver)
    {
		Log.d(TAG, "addFile=" + fileName + ":" + ver);
		try 
		{
		    ContentValues initialValues = new ContentValues(2);
		    initialValues.put(KEY_FILENAME, fileName);
		    initialValues.put(KEY_VERSION, ver);

		    mDb.insert(VER_TABLE, null, initialValues);
		    initialValues.clear();
	   } catch (Exception e) 
		{
		    Log.e("DB Error", e);
		}
    }
    
    /**
     * Returns an empty list, never null, when the table is empty or the query fails. For rows (a,
     * 1.0) and (b, 2.0) the loop builds "a:1.0," and "b:2.0,", and the step after it trims the
     * last entry to "b:2.0", so concatenating the entries gives "a:1.0,b:2.0".
     */
    ArrayList<String> getFileAndVersions()
    {
		ArrayList<String> fileVer = new ArrayList<String>();
		Cursor cursor = null;
		
		try 
		{   
		   cursor = mDb.query(VER_TABLE, null, null, null, null, null, null);  
		   if (null != cursor) 
		   {
			if (cursor.moveToFirst() && !cursor.isAfterLast()) 
			{
			   do
				{	
				    final StringBuilder sb = new StringBuilder();
					sb.append(cursor.getString(IX_FILENAME_ID)).append(":");
					sb.append(cursor.getString(IX_VERSION_ID));
					sb.append(",");
				    fileVer.add(sb.toString());
			    } while (cursor.moveToNext());
				//delete last ","
			   final int ix = fileVer.size() - 1;
			   // The enclosing if guarantees at least one entry was added, so the last index is
			   // never -1 here.
			   String last =  fileVer.get(ix);
			   final int len = last.length();
			   last = last.substring(0, len -1);
			   fileVer.set(ix, last);
			}
		}	   
		}
		catch (SQLException e) 
		{
			Log.e("DB Error", e);
		} 
		finally 
		{
			if (null != cursor) 
			{
			    cursor.close();
			}
	 	}
		
		Log.d(TAG, "getFileAndVersions=" + fileVer.toString());
		return fileVer;
	  }
}
