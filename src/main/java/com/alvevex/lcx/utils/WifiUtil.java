/*
 * Sorts the active network into 0 (none, or not connected), 1 (Wi-Fi) or 2 (any other connected
 * type). A missing ConnectivityManager counts the same as no network.
 */
package com.alvevex.lcx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiUtil {

    /**
     * 0 no connection, 1 Wi-Fi, 2 another network (mobile data).
     */
    public static int getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
