/*
 * Checks whether an active network exists.
 */
package com.jalvera.lib.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected. No network, or no
        // ConnectivityManager, gives false.
        return info != null && info.isConnected();
    }
}
