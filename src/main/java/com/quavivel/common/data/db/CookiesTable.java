/*
 * Stores cookie records in an SQLite table keyed by cookie location, where each location holds one
 * market id, opp id and expiry text. CREATE_TABLE gives the schema to whoever creates the
 * database, and the constructor takes a handle that is already open. addCookie reads every row
 * through getCookies, then either updates the row with the same location through updateCookie or
 * inserts a new one, so a location normally keeps a single row. Errors are logged and swallowed
 * rather than thrown.
 */
package com.quavivel.common.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quavivel.common.data.Cookie;

import java.util.ArrayList;

class  CookiesTable
{
    private static final String TAG = "CookiesTable";

	private static final String COOKIES_TABLE = "cookies";
	private static final String KEY_ROWID = "_id";
	private static final String KEY_MARKET_ID = "MareketId";
	private static final String KEY_OPP_ID = "OppId";
	private static final String KEY_EXPIRY = "Expiry";
	private static final String KEY_COOKIE_LOCATION = "CookieLocation";
    
	/**
	 * These positions follow the column order in CREATE_TABLE, which is the order a query with a
	 * null column list returns, so getCookies can read by fixed index from _id at 0 to
	 * CookieLocation at 4.
	 */
	private static final int IX_ROWID = 0;
	private static final int IX_MARKET_ID = 1;
	private static final int IX_OPP_ID = 2;
	private static final int IX_EXPIRY = 3;
	private static final int IX_COOKIE_LOCATION = 4;

	/**
	 * Assembled into one SQL statement with quoted identifiers; Expiry stays NULL when an insert
	 * gives no value for it.
	 */
	static final StringBuilder CREATE_TABLE = new StringBuilder()
	.append("CREATE TABLE ")
	.append("'").append(COOKIES_TABLE).append("'")
	.append(" (")
	.append("'").append(KEY_ROWID).append("' integer primary key autoincrement,")
	.append("'").append(KEY_MARKET_ID).append("' integer,")
	.append("'").append(KEY_OPP_ID).append("' integer,")
	.append("'").append(KEY_EXPIRY).append("' TEXT default NULL,")
	.append("'").append(KEY_COOKIE_LOCATION).append("' integer")
	.append(");");
     
    private SQLiteDatabase mDb;
    
    CookiesTable(SQLiteDatabase db) 
    {
        mDb = db;
    }
    
    /**
     * Rewrites market id, opp id and expiry on every row whose location equals the cookie's, and
     * leaves the location itself unchanged. The location is written straight into the where
     * clause, so location 3 gives CookieLocation=3. If no row matches, nothing is written.
     */
    void updateCookie(Cookie cookie)
    {
        try
        {
            ContentValues initialValues = new ContentValues(3); 
            initialValues.put(KEY_MARKET_ID, cookie.marketId);
            initialValues.put(KEY_OPP_ID, cookie.oppId);
            initialValues.put(KEY_EXPIRY, cookie.expiry);
            
            mDb.update(COOKIES_TABLE, initialValues, KEY_COOKIE_LOCATION + "=" + cookie.cookieLocation, null);
            initialValues.clear();
        }
        catch(Exception e)
        {
            Log.e("DB Error", Log.getStackTraceString(e));
        }
    }
    
    void addCookie(Cookie cookie)
    {
        try
        {
            // A full table read to find a matching location; a null result means the table is
            // empty or the read failed, and both cases fall through to the insert.
            ArrayList<Cookie> cookies = getCookies();
            
            if((null != cookies) && !cookies.isEmpty())
            {
                for(Cookie cook : cookies)
                {
                    if(cook.cookieLocation == cookie.cookieLocation)
                    {
                        updateCookie(cookie);
                        return;
                    }
                }
            }
        
            // Reached only when no stored cookie has this location.
            ContentValues initialValues = new ContentValues(4); 
            initialValues.put(KEY_MARKET_ID, cookie.marketId);
            initialValues.put(KEY_COOKIE_LOCATION, cookie.cookieLocation);
            initialValues.put(KEY_OPP_ID, cookie.oppId);
            initialValues.put(KEY_EXPIRY, cookie.expiry);
        
            mDb.insert(COOKIES_TABLE, null, initialValues);
            initialValues.clear();
        }
        catch(Exception e)
        {
            Log.e("DB Error", Log.getStackTraceString(e));
        }
    }
    
    /**
     * Returns the rows ordered by location, lowest first, or null when the table has no rows or
     * the query throws SQLException, so callers must check for null rather than an empty list. The
     * cursor is closed in every case.
     */
    ArrayList<Cookie> getCookies()
    {
        ArrayList<Cookie> cookies = null;
        Cursor cursor = null;
        
        try
        {   
           cursor = mDb.query(COOKIES_TABLE, null, null, null, null, null, KEY_COOKIE_LOCATION + " ASC");  
           if(null != cursor)
           {
               if(cursor.moveToFirst() && !cursor.isAfterLast())
               {
                   cookies = new ArrayList<Cookie>();
                   
                   do
                   {
                      final int marketId =  cursor.getInt(IX_MARKET_ID);
                      final int oppId =  cursor.getInt(IX_OPP_ID);    
                      final int loc = cursor.getInt(IX_COOKIE_LOCATION);    
                      final String exp = cursor.getString(IX_EXPIRY);
                      
                      cookies.add(new Cookie(marketId, oppId, exp, loc));
                   } while(cursor.moveToNext());
               }
           }
           
        }
        catch (SQLException e) 
        {
            Log.e("DB Error", Log.getStackTraceString(e));
        }
        
        finally
        {
            if(null != cursor)
            {
                cursor.close();
            }
        }
        
        return cookies;
    }
    
    boolean removeCookie(int marketId)
    {
        int numOfRows = 0;
        try
        {
            // Deletes every row with this market id, whatever its location, passing the id as a
            // bound argument.
            numOfRows = mDb.delete(COOKIES_TABLE, KEY_MARKET_ID + "= ?", new String[] { String.valueOf(marketId) });
        }
        catch(SQLException se)
        {
            Log.e("DB Error", Log.getStackTraceString(se));
        }
        
        // True when at least one row was removed; a failed delete leaves the count at 0 and so
        // gives false.
        return (numOfRows > 0) ? true : false;
    }
}
