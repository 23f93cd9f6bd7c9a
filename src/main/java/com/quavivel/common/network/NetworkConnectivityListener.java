/*
 * Registers a receiver for connectivity changes on a context and turns each broadcast into an
 * empty message with the registered what code. registerHandler can be called before or after
 * startListening, and broadcasts that arrive while no handler is set are dropped.
 */
package com.quavivel.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Sends the registered message to the handler on every connectivity broadcast while listening.
 */
public class NetworkConnectivityListener {

	private Context mContext;
	private Handler mHandler;
	private int mWhat;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(mWhat);
			}
		}
	};

	public void registerHandler(Handler handler, int what) {
		mHandler = handler;
		mWhat = what;
	}

	public void startListening(Context context) {
		mContext = context;
		// The connectivity broadcast is sticky, so the last one is delivered right after
		// registering, and a registered handler gets a message at once.
		mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void stopListening() {
		// Calling this twice, or before startListening, does nothing.
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
		}
	}
}
