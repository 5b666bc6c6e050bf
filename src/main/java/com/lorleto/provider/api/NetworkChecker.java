/*
 * Reports whether the device has a usable network by asking the system ConnectivityManager about
 * the mobile and Wi-Fi links. isOnline checks mobile first, which also needs a ready SIM, and then
 * Wi-Fi.
 */
package com.lorleto.provider.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkChecker {
    /**
     * Both system managers are looked up once in the constructor and reused by each check.
     */
    private final ConnectivityManager connectivityManager;
    private final TelephonyManager telephonyManager;

    public NetworkChecker(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public boolean isOnline() {
        return isMobileDataAvailable() || isWifiConnected();
    }

    private boolean isMobileDataAvailable() {
        final int mobileSimState = telephonyManager.getSimState();
        // Mobile data counts only with a ready SIM, and a link still connecting already counts as
        // online.
        if (mobileSimState == TelephonyManager.SIM_STATE_READY) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            return networkInfo.isConnectedOrConnecting();
        }

        return false;
    }

    private boolean isWifiConnected() {
        // Wi-Fi must be fully connected; unlike mobile, connecting does not count.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isConnected();
    }
}
