/*
 * Reports whether the device has an active network that is both connected and available, and logs
 * that network's type and state flags at debug level along the way.
 */
package com.belnofen.music.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // With no active network this returns false before any flag is read or logged.
        if (null == activeNetworkInfo)
            return false;

        LogUtil.d("getTypeName:" + activeNetworkInfo.getTypeName());
        LogUtil.d("getState:" + activeNetworkInfo.getState());
        LogUtil.d("isAvailable:" + activeNetworkInfo.isAvailable());
        LogUtil.d("isConnected:" + activeNetworkInfo.isConnected());
        LogUtil.d("isConnectedOrConnecting:" + activeNetworkInfo.isConnectedOrConnecting());
        LogUtil.d("isFailover:" + activeNetworkInfo.isFailover());
        LogUtil.d("isRoaming:" + activeNetworkInfo.isRoaming());

        return activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }
}
