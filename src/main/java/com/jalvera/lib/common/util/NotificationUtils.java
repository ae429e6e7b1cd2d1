/*
 * Reads the app's notification switch and opens its system settings page so the user can turn it
 * on.
 */
package com.jalvera.lib.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.content.Context;

/**
 * 通知权限工具类
 */
public class NotificationUtils {

    public static boolean isNotificationEnabled(Context context) {
        // Reads the app-wide switch through the support library's compat class.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // 打开本应用的设置页面，由用户开启通知
    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI selects this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
