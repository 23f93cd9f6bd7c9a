/*
 * Static helpers that query Android system services for roaming, mobile-data, airplane-mode and
 * general network state, and open the phone's settings screen. LTNetworkModule calls isNetworkOn
 * before each request. No method keeps any state between calls.
 */
package com.quavivel.common.network;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.Log;

public class NetworkConnectivityManager {
    private static final String TAG = "NetworkConnectivityManager";

    public static boolean isNetworkRoaming(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.isNetworkRoaming();
    }

    public static boolean getDataOnRoamingEnabled(Context context) {
        try {
            // A positive DATA_ROAMING value means roaming data is enabled; a missing setting
            // counts as disabled.
            if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DATA_ROAMING) > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    public static void displayRoamingSettingsScreen(Context context) {
        // to be called when user responds “Yes” to “Enable Roaming?”

        try {
            // Names the phone app's settings activity explicitly. FLAG_ACTIVITY_NEW_TASK lets a
            // context that is not an Activity start it. If no such activity exists, the failure is
            // only logged.
            Intent displayRoamingSettingsIntent = new Intent(Intent.ACTION_MAIN).setClassName("com.android.phone", "com.android.phone.Settings")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(displayRoamingSettingsIntent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e);
        }
    }


    public static boolean isMobileConnectionAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connManager.getActiveNetworkInfo();
        // No active network means there is no mobile connection either.
        if (activeInfo == null) {
            return false;
        }
        int type = activeInfo.getType();
        // Only the mobile network types return true; Wi-Fi and all other types fall through to
        // false.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI: {
                return true;
            }
        }
        return false;
    }

    public static boolean isAirplaneModeOn() {
        // Treated as off when the setting is absent.
        return Settings.System.getInt(QuavivelApp.getAppContext().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * With an active network, returns whether it is available, not whether it is connected.
     * Without one, returns true if any network is connected or connecting.
     */
    public static boolean isNetworkOn(Context context) {
        boolean state = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            NetworkInfo[] netArray = cm.getAllNetworkInfo();
            for (NetworkInfo n : netArray) {
                if (n.isConnectedOrConnecting()) {
                    state = true;
                    break;
                }
            }
        } else {
            state = info.isAvailable();
        }
        return state;
    }
}
