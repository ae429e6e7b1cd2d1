/*
 * Static helpers for the app update flow. They compare dotted version strings, place the
 * downloaded APK in the app's external Downloads directory under the last path segment of the
 * update URL, check the install permission, and launch the system installer. getApkFile and
 * isApkDownloaded build on getDownloadDir and getApkFileName, so the local file name is tied to
 * the URL.
 */
package com.jalvera.module.main.manager.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.jalvera.module.main.data.BDKUpdateData;

import java.io.File;

/**
 * apk下载与安装
 */
public class UpdateManager {

    /**
     * 版本号（如 2.0.1）按各段数字比较，version 比 current 新时为 true
     */
    public static boolean isNewer(String version, String current) {
        // String.valueOf turns a null version into the text "null", whose single segment parses as
        // 0.
        String[] a = String.valueOf(version).split("\\."), b = String.valueOf(current).split("\\.");
        // Missing segments count as 0, so "2.0" equals "2.0.0". Comparing "2.1.0" with "2.0.9"
        // stops at the second segment, where 1 > 0 gives true.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0, y = i < b.length ? parse(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal versions return false, so only a strictly newer version counts.
        return false;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            // Non-numeric segments such as "1-beta" are treated as 0.
            return 0;
        }
    }

    public static String getDownloadDir(Activity activity) {
        return activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public static String getApkFileName(BDKUpdateData updateData) {
        String url = updateData.getUrl();
        // "a/b/app.apk" yields "app.apk". With no slash, lastIndexOf returns -1 and the whole
        // string is used.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static File getApkFile(Activity activity, BDKUpdateData updateData) {
        return new File(getDownloadDir(activity), getApkFileName(updateData));
    }

    public static boolean isApkDownloaded(Activity activity, BDKUpdateData updateData) {
        return getApkFile(activity, updateData).isFile();
    }

    /**
     * Android 8.0起需允许"安装未知应用"
     */
    public static boolean needsInstallPermission(Activity activity) {
        // Before API 26 there is no per-app permission for installing unknown apps, so this
        // returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls();
    }

    public static void installApk(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
