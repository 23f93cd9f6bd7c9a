/*
 * Reads device and app identity values. Three getters query the TelephonyManager from the shared
 * application context and return null whenever that call throws. getVersionString reads the app's
 * version name from the package manager.
 */
package com.quavivel.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.quavivel.common.ui.QuavivelApp;

public class DeviceProperties {
	
	/**
	 * Returns the device ID from TelephonyManager. Any exception yields null, such as a
	 * SecurityException when the phone-state permission is missing.
	 */
	public static  String getIMEI(){
		TelephonyManager tm = (TelephonyManager)QuavivelApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try{
			imei = tm.getDeviceId();  
		} catch (Exception e){
			imei = null;
		}
		return imei;
	}
	
	public static String getIMSI(){
		
		TelephonyManager tm = (TelephonyManager)QuavivelApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		try {
			imsi = tm.getSubscriberId();  
		} catch (Exception e) {
			imsi = null;
		}
		return imsi;
	}
	
	public static String getSimOperator(){
		TelephonyManager tm = (TelephonyManager)QuavivelApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		String simOperator = null;
		try {
			simOperator = tm.getSimOperator();  
		} catch (Exception e) {
			simOperator = null;
		}
		return simOperator;
	}
		
	/**
	 * Starts from "1.0", so a NameNotFoundException is only logged and the method still returns a
	 * usable version string.
	 */
	public static String getVersionString(){
		String versionName = "1.0";
		try {
			PackageInfo pi = QuavivelApp.getAppContext().getPackageManager().getPackageInfo(QuavivelApp.getAppContext().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(e);
		}
		return versionName;
	}
}
