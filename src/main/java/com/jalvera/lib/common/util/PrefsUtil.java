/*
 * Thin wrappers over the app's default SharedPreferences. Each getter's default is in its name or
 * signature (0, false, "", null or -1), and the putters write one value each with apply(). A key
 * must be read with the type it was stored with.
 */
package com.jalvera.lib.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences工具类，所有值存于应用默认的偏好文件
 */
public class PrefsUtil {

    private static SharedPreferences prefs(Context context) {
        // The preferences are looked up on each call, so no Context is kept in a field.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static int getIntOrMinusOne(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        // A key stored under another type throws ClassCastException rather than returning
        // defValue.
        return prefs(context).getString(key, defValue);
    }

    public static String getStringOrNull(Context context, String key) {
        return getString(context, key, null);
    }

    // 原样返回保存的值，未保存时为null
    public static Object getValue(Context context, String key) {
        // getAll() maps every key to its stored value, so the result keeps its stored type, for
        // example Integer or String.
        return prefs(context).getAll().get(key);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static long getLongOrMinusOne(Context context, String key) {
        return getLong(context, key, -1L);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
