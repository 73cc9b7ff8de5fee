/*
 * Answers questions about the device from its Context: whether the active network is connected,
 * whether it is Wi-Fi, and whether the screen layout is large. The two network checks share
 * activeNetwork, which yields null when there is no ConnectivityManager or no active network, and
 * both treat null as offline.
 */
package com.belredex.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppNetworkInfo {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Large and xlarge screen layouts count as tablets.
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits, so a normal screen gives SCREENLAYOUT_SIZE_NORMAL,
        // below LARGE, and the result is false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
