/*
 * Routes several alias names onto android.util.Log: log, d, debug, print and printLog log at debug
 * level; verbose and info map to v and i; w warns and error logs an error. String.valueOf turns a
 * null message into "null".
 */
package com.jalvera.lib.common.util;

import android.util.Log;

/**
 * 日志工具类，各级别均输出到logcat
 */
public class LogUtils {
    // 无tag日志使用的tag：设备id
    private static String defaultTag = "LogUtils";

    public static void init(String deviceId) {
        // A null or empty id keeps the current tag, which starts as "LogUtils".
        if (deviceId != null && !deviceId.isEmpty()) defaultTag = deviceId;
    }

    public static void log(String msg) {
        log(defaultTag, msg);
    }

    public static void log(String tag, String msg) {
        // String.valueOf passes "null" for a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void printLog(String tag, String msg) {
        log(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        v(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
