/*
 * App-info helpers: a string check, plus the version name and label read through the package
 * manager.
 */
package com.jalvera.lib.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用信息工具类
 */
public class AppUtils {

    // 非空且不为"null"
    public static boolean isValid(String value) {
        // Also rejects the literal text "null", as in "null" and "" both giving false.
        return !TextUtils.isEmpty(value) && !"null".equals(value);
    }

    public static String getVersionName(Context context) {
        try {
            // If the package lookup fails, this returns "" instead of throwing.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
