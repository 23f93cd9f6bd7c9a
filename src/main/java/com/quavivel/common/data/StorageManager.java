/*
 * Keeps app settings in one private SharedPreferences file behind an enum singleton. init must run
 * before any other method, because it opens the file and creates the single shared editor; its
 * context argument is unused, and the app context is used instead. Puts made without immediate
 * wait on that editor, unseen by the getters, until a later immediate put or finish commits them
 * all.
 */
package com.quavivel.common.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavivel.common.ui.QuavivelApp;

import java.util.Map;

public enum StorageManager {
	INSTANCE;

	public static final String IS_FIRST = "first";
	public static final String IS_REGISTER = "UserRegister";
	public static final String LIVE_USER = "RealtUser";
	public static final String LIVE_PW = "RealPassword";
	public static final String HAS_MARKET = "hasMarket";

	
	private SharedPreferences mSettings;
	private SharedPreferences.Editor mEditor;
	public static final String PREFS_NAME = "quavivelPrefsFile";
	
	public void init(Context context) {
		mSettings = QuavivelApp.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
		Map<String, ?> map = mSettings.getAll();
		// An empty file counts as a first run, so IS_FIRST is written and committed at once.
		if (map.isEmpty()) {
			setValue(IS_FIRST, true, true);
		}
	}
	
	public void setValue(String key, String value, boolean immediate) {
		mEditor.putString(key, value);
		if (immediate) {
			// commit writes synchronously and flushes every pending put on the shared editor, not
			// just this one.
			mEditor.commit();
		}
	}
	
	public void setValue(String key, boolean value, boolean immediate) {
		mEditor.putBoolean(key, value);
		if (immediate) {
			mEditor.commit();
		}
	}

	public void setValue(String key, long value, boolean immediate) {
		mEditor.putLong(key, value);
		if (immediate) {
			mEditor.commit();
		}
	}
	
	public void setValue(String key, int value, boolean immediate) {
		mEditor.putInt(key, value);
		if (immediate) {
			mEditor.commit();
		}
	}	
	
	public void setValue(String key, float value, boolean immediate) {
		mEditor.putFloat(key, value);
		if (immediate) {
			mEditor.commit();
		}
	}
	
	public void finish() {
		mEditor.commit();
	}
		

	public long getLongFromSettings(String key) {
		// Returns -1 when the key is absent.
		return getLongFromSettings(key, -1);
	}
	
	public long getLongFromSettings(String key, long defaultRetValue) {
		return mSettings.getLong(key, defaultRetValue);
	}
	
	public String getStringFromSettings(String key, String defaultRetValue) {
		return mSettings.getString(key, defaultRetValue);
	}
	
	public boolean getBooleanFromSettings(String key, boolean defaultRetValue) {
		return mSettings.getBoolean(key, defaultRetValue);
	}
	
	public float getFloatFromSettings(String key, float defaultRetValue) {
		return mSettings.getFloat(key, defaultRetValue);
	}
}
