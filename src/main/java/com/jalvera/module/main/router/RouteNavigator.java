package com.jalvera.module.main.router;

import android.content.Context;

import com.clj.router.d;
import com.clj.router.e;

/**
 * Each method returns a fallback (false, null or 0) unless a non-null response comes back with a()
 * true. Callers cannot tell a failed call from a real false, null or 0.
 */
public class RouteNavigator {

    public static boolean navigateEcgMain(Context context) {
        // The module and action strings are not checked at compile time, so a typo is not caught
        // there.
        d request = d.a().a("com.jalvera.module.ecg").b("navigateEcgMain");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigatePressureAlarm(Context context, int alarmCode) {
        // alarmCode goes under the key "alarmType"; renaming the parameter leaves that key
        // unchanged.
        d request = d.a().a("com.jalvera.module.pressure").b("navigatePressureAlarm").a("alarmType", alarmCode);

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigateEcgAnalysis(Context context) {
        d request = d.a().a("com.jalvera.module.ecg").b("navigateEcgAnalysis");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static String getLastEcgSeries(Context context) {
        d request = d.a().a("com.jalvera.module.ecg").b("getLastEcgSeries");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            // The cast throws ClassCastException if the result is not a String; a null result is
            // returned as null.
            return (String) response.b();
        }
        return null;
    }

    public static String getLastEcgMac(Context context) {
        d request = d.a().a("com.jalvera.module.ecg").b("getLastEcgMac");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return (String) response.b();
        }
        return null;
    }

    public static boolean navigateFetalMain(Context context) {
        d request = d.a().a("com.jalvera.module.fetal").b("navigateFetalMain");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigateFetalAnalysis(Context context) {
        d request = d.a().a("com.jalvera.module.fetal").b("navigateFetalAnalysis");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigatePressureMain(Context context) {
        d request = d.a().a("com.jalvera.module.pressure").b("navigatePressureMain");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigatePressureAnalysis(Context context) {
        d request = d.a().a("com.jalvera.module.pressure").b("navigatePressureAnalysis");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigateOxygenMain(Context context) {
        d request = d.a().a("com.jalvera.module.oxygen").b("navigateOxygenMain");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static boolean navigateSugarMain(Context context) {
        d request = d.a().a("com.jalvera.module.sugar").b("navigateSugarMain");

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            return true;
        }
        return false;
    }

    public static int getEcgMsgCount(Context context, String userId) {
        d request = d.a().a("com.jalvera.module.ecg").b("getEcgMsgCount").a("userId", userId);

        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            // The cast and unboxing throw instead of falling back to 0: ClassCastException for a
            // non-Integer result and NullPointerException for a null one.
            return (Integer) response.b();
        }
        return 0;
    }

    public static int getFetalMsgCount(Context context, String userId) {
        d request = d.a().a("com.jalvera.module.fetal").b("getFetalMsgCount").a("userId", userId);
        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            // Same cast and unboxing rule as getEcgMsgCount.
            return (Integer) response.b();
        }
        return 0;
    }

    public static int getPressureMsgCount(Context context, String userId) {
        d request = d.a().a("com.jalvera.module.pressure").b("getPressureMsgCount").a("userId", userId);
        e response = com.clj.router.b.a().a(context, request);
        if (response != null && response.a()) {
            // Same cast and unboxing rule as getEcgMsgCount.
            return (Integer) response.b();
        }
        return 0;
    }

    /**
     * The result is ignored, so the caller cannot tell whether the date was accepted.
     */
    public static void setFetalStartDate(Context context, String userId, String date) {
        d request = d.a().a("com.jalvera.module.fetal").b("setFetalStartDate").a("userId", userId).a("date", date);
        com.clj.router.b.a().a(context, request);
    }

    /**
     * The result is ignored, as in setFetalStartDate.
     */
    public static void setPressureStartDate(Context context, String userId, String date) {
        d request = d.a().a("com.jalvera.module.pressure").b("setPressureStartDate").a("userId", userId).a("date", date);
        com.clj.router.b.a().a(context, request);
    }
}
