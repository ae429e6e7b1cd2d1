/*
 * Location counts as on when either the GPS or the network provider is enabled.
 */
package com.jalvera.lib.common.util;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位服务开关（蓝牙扫描需要）
 */
public class LocationUtil {

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager gives false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
