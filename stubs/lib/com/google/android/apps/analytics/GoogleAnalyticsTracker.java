/*
 * Stand-in for the analytics service's tracker: it only logs what the app reports.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * The library's tracker would send its hits every dispatchPeriod seconds; this stub ignores
	 * that period and the context.
	 */
	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "start session " + accountId);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "page view " + page);
	}

	public void stopSession() {
		Log.i(TAG, "stop session");
	}
}
