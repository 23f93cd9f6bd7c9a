/*
 * Reports the device identifier to a remote endpoint once per installation, on a background thread
 * started from onCreate. A boolean in private shared preferences records success, so later
 * launches skip the request.
 */
package com.quavivel.binary.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavivel.common.utils.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class OptionRallyApp extends BinaryApp {

	@Override
	public void onCreate() {
		super.onCreate();
		// The report goes over the network, which Android does not allow on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				sendDeviceID(OptionRallyApp.this);
			}
		}).start();
	}
	
	public static void sendDeviceID(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("onmobi", Context.MODE_PRIVATE);
		boolean reportSent = sharedPreferences.getBoolean("reportSent", false);
		
		// The flag is set only after a successful request, so any earlier failure retries on the
		// next launch.
		if (!reportSent) {
			try {
				String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// Falls back to the TelephonyManager device id when ANDROID_ID is null or blank.
				if (deviceId == null || deviceId.trim().length() == 0) {
					Log.w("onmobi", "Could not read device id from Secure content resolver");
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					if (telephonyManager != null) {
						deviceId = telephonyManager.getDeviceId();
					} else {
						Log.w("onmobi", "Could not get TelephonyManager.");
					}
				}
				
				if (deviceId == null || deviceId.trim().length() == 0) {
					Log.w("onmobi", "No device id found");
					// Returns without setting the flag, so the report is tried again on the next
					// start.
					return;
				}
				
				String url = "http://pub.on-mobi.com/launch/?udid="+deviceId+"&app=APP_ID_PLACEHOLDER";
			
				Log.i("onmobi", "Reporting: " + url);
			
				// Opening the stream performs the request; the response body is not read.
				InputStream openStream = new URL(url).openStream();
				openStream.close();
				SharedPreferences.Editor edit = sharedPreferences.edit();
				edit.putBoolean("reportSent", true);
				// commit() writes synchronously, which is acceptable here because this runs off
				// the main thread.
				edit.commit();
				
			} catch (MalformedURLException e) {
				Log.e("onmobi", "Malformed URL", e);
			} catch (IOException e) {
				Log.e("onmobi", "Error connecting to server", e);
			} catch (Exception e) {
				Log.e("onmobi", "Error reporting", e);
			}
		} else {
			Log.i("onmobi", "Already reported");
		}
		
	}

}
