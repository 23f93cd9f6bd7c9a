/*
 * Application base that sets up shared services at process start and exposes its instance and
 * context statically. onCreate also restores the saved skin id. Until a stored flag marks it done,
 * onCreate runs the subclass's setMarket on a background thread. setServerTime and getServerTime
 * keep device time aligned with the server's, and setLanguage switches the resource locale.
 */
package com.quavivel.common.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.Menu;

import com.quavivel.R;
import com.quavivel.common.data.AssetPool;
import com.quavivel.common.data.StorageManager;
import com.quavivel.common.data.db.LibraMainDBManager;
import com.quavivel.common.network.LTNetworkModule;
import com.quavivel.common.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class QuavivelApp extends Application{
	
	public static final int SETTINGS_RESULT = 0;
	
	public static final int ITEM_TUTORIAL = 1;
	
	public static final int ITEM_SETTINGS = 2 ;
	
	/**
	 * Set in onCreate, so getAppContext and getInstance return null before the Application is
	 * created.
	 */
	private static Context appcontext ;

	private static QuavivelApp mInstance;

	/**
	 * Server time minus device time in ms; it is 0 until setServerTime is called, so getServerTime
	 * gives device time until then.
	 */
	protected long mTimeDiff;

	private SimpleDateFormat mServerTimeFormat;
	
	private Locale mSaveDetectedLocale;
	
	public String mMandatoryMsg ;
	
	public String mMandatoryLink ;
	public AssetPool mAssetPool;
	
	

	

	protected LibraMainDBManager mDBManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mInstance  = this;
		appcontext = getApplicationContext();
		// Turns off HTTP keep-alive for HttpURLConnection in this process.
		System.setProperty("http.keepAlive", "false");
		StorageManager.INSTANCE.init(this);
		LTNetworkModule.INSTANCE.init(this);
		mServerTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
		mServerTimeFormat.setLenient(true);
		mServerTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT + 0:00"));
		
		// Stored as a string; a missing value gives "0" (Detect), and a non-numeric one makes
		// parseInt throw.
		LibraDefinitions.mSkinId = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("lang_type", "0"));
		// Taken before setLanguage can change the default, so skin 0 can return to the device's
		// own locale.
		mSaveDetectedLocale = Locale.getDefault();
		// The flag is written only after setMarket returns, so if setMarket throws, the next
		// launch tries again.
		if(!StorageManager.INSTANCE.getBooleanFromSettings("hasMarket", false)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					setMarket();
					StorageManager.INSTANCE.setValue("hasMarket", true, true);
				}
			}).start();
		}
	}


	public static boolean createOptionsMenu(Menu menu) {
		menu.add(0, ITEM_SETTINGS, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, ITEM_TUTORIAL, 0,R.string.menu_tutorial).setIcon(android.R.drawable.ic_menu_slideshow);
	
		return true;
	}
	
	public static Context getAppContext() {
		return appcontext;
	}

	public static QuavivelApp getInstance() {
		return mInstance;
	}

	/**
	 * Example: server 10:00:05 and device 10:00:00 give mTimeDiff 5000, so a later device reading
	 * of 10:01:00 yields 10:01:05.
	 */
	public void setServerTime(Date serverDate) {
		Date now = new Date(System.currentTimeMillis());
		mTimeDiff = serverDate.getTime() - now.getTime();
	}
	
	public Date getServerTime() {
		return new Date(System.currentTimeMillis() + mTimeDiff);
	}
	public SimpleDateFormat getServerFormatter() {
		return mServerTimeFormat;
	}
	
	public void mandatoryUpdate(String _mandatoryUpdateLink , String _mandatoryUpdateString) {
		mMandatoryMsg = _mandatoryUpdateString;
		mMandatoryLink = _mandatoryUpdateLink;
	}
	
	public void setLanguage(int skinId , boolean needNewMarket) {
		LibraDefinitions.mSkinId = skinId;
		Locale locale = null;
		// skinId must be 0 to 11 to index LTSkinIdString; any other value throws
		// ArrayIndexOutOfBoundsException.
		if(skinId != 0)
			locale = new Locale(LibraDefinitions.LTSkinIdString[LibraDefinitions.mSkinId]);
		else 
			locale = mSaveDetectedLocale;
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		if(needNewMarket) {
			setMarket();
		}
	}
	
	
	public abstract void setMarket() ;
	
	public abstract void updateFiles(String servlet, byte[] response) ;

	public LibraMainDBManager getDBManager() {
		return mDBManager;
	}

	public void shareApp(Activity activity){
		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,activity.getString(R.string.share_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT,activity.getString(R.string.share_text, getPackageMarketLink()));
			activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.sharevia)));
		} catch(Exception e) {
			Log.e(e);
		}
	}
	
	/**
	 * Needs onCreate to have run, since getInstance is null before then.
	 */
	public static String getPackageMarketLink() {
		return "http://market.android.com/details?id=" + getInstance().getPackageName();
	}
	
}
