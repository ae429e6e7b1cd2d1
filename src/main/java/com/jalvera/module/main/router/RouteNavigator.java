/*
 * Static helpers that reach other feature modules through the shared router singleton, to open
 * their screens, read data from them or hand them values. Each method builds a request from a
 * provider string and an action name, attaches any arguments as keyed data, routes it with the
 * caller's context and reads the response straight away. The provider and action strings must
 * match what the target module registers, in the way MainRouteTable registers this module's names.
 */
package com.jalvera.module.main.router;

import android.content.Context;

import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;

/**
 * Each method returns a fallback (false, null or 0) unless a non-null response comes back with isSuccess()
 * true. Callers cannot tell a failed call from a real false, null or 0.
 */
public class RouteNavigator {

    /**
     * Returns true only when the router answers with a successful response; a null response counts
     * as failure.
     */
    public static boolean navigateEcgMain(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.ecg").action("navigateEcgMain");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static boolean navigatePressureAlarm(Context context, int alarmCode) {
        // The alarm code is sent under the key alarmType, so that is the key the target action has
        // to look up.
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.pressure").action("navigatePressureAlarm").data("alarmType", alarmCode);

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    /**
     * Same pattern as navigateEcgMain, aimed at the ECG module's analysis action.
     */
    public static boolean navigateEcgAnalysis(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.ecg").action("navigateEcgAnalysis");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static String getLastEcgSeries(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.ecg").action("getLastEcgSeries");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            // A successful response's data is cast to String, so a non-String payload throws
            // ClassCastException, while null passes through as null.
            return (String) response.getData();
        }
        return null;
    }

    /**
     * Same String cast as getLastEcgSeries, so null means either a failed route or no value.
     */
    public static String getLastEcgMac(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.ecg").action("getLastEcgMac");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return (String) response.getData();
        }
        return null;
    }

    /**
     * Opens the fetal module's main page; false covers both a null response and an unsuccessful
     * one.
     */
    public static boolean navigateFetalMain(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.fetal").action("navigateFetalMain");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static boolean navigateFetalAnalysis(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.fetal").action("navigateFetalAnalysis");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    /**
     * The pressure main and analysis helpers follow the same true-on-success pattern with no
     * arguments.
     */
    public static boolean navigatePressureMain(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.pressure").action("navigatePressureMain");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static boolean navigatePressureAnalysis(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.pressure").action("navigatePressureAnalysis");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    /**
     * The oxygen and sugar helpers use their own provider strings but otherwise match the other
     * navigation methods.
     */
    public static boolean navigateOxygenMain(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.oxygen").action("navigateOxygenMain");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static boolean navigateSugarMain(Context context) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.sugar").action("navigateSugarMain");

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return true;
        }
        return false;
    }

    public static int getEcgMsgCount(Context context, String userId) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.ecg").action("getEcgMsgCount").data("userId", userId);

        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            // The cast result is unboxed to int, so a successful response with null data throws
            // NullPointerException, and one with a non-Integer payload throws ClassCastException.
            return (Integer) response.getData();
        }
        return 0;
    }

    public static int getFetalMsgCount(Context context, String userId) {
        // The fetal and pressure counts use the same userId key and the same unboxing rule as
        // getEcgMsgCount.
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.fetal").action("getFetalMsgCount").data("userId", userId);
        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return (Integer) response.getData();
        }
        return 0;
    }

    public static int getPressureMsgCount(Context context, String userId) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.pressure").action("getPressureMsgCount").data("userId", userId);
        RouterResponse response = com.clj.router.Router.getInstance().route(context, request);
        if (response != null && response.isSuccess()) {
            return (Integer) response.getData();
        }
        return 0;
    }

    /**
     * The response is discarded, so a failed route gives the caller no signal. Both arguments go
     * as request data under the keys userId and date.
     */
    public static void setFetalStartDate(Context context, String userId, String date) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.fetal").action("setFetalStartDate").data("userId", userId).data("date", date);
        com.clj.router.Router.getInstance().route(context, request);
    }

    /**
     * Same as setFetalStartDate but routed to the pressure module's provider.
     */
    public static void setPressureStartDate(Context context, String userId, String date) {
        RouterRequest request = RouterRequest.obtain().provider("com.jalvera.module.pressure").action("setPressureStartDate").data("userId", userId).data("date", date);
        com.clj.router.Router.getInstance().route(context, request);
    }
}
