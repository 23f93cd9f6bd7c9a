/*
 * Declares the database operations the app relies on: opening and closing, storing and removing
 * cookies by market id, and recording files with their version strings.
 */
package com.quavivel.common.data.db;

import com.quavivel.common.data.Cookie;

import java.util.ArrayList;

public interface LibraDBManager
{
    public void openDatabase();
    public void closeDatabase();
    
    public void addCookie(Cookie cookie);
    public boolean removeCookie(int marketId);
    public ArrayList<Cookie> getCookies();
    
    public void addFile(String file, String ver);
    public ArrayList<String> getFiles();
    public void updateFileVersion(String file, String ver);
}
