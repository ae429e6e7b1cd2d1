package com.jalvera.module.fetal.prefs;

import android.content.Context;

import com.jalvera.lib.common.AppConfig;
import com.clj.router.d;
import com.clj.router.e;

public class FetalRouterApi {

    /**
     * 获取用户注册类型
     */
    public static String getUserRegisterType(Context context) {
        // "0" is returned in mock mode and whenever the router call gives nothing usable.
        String type = "0";
        if (AppConfig.isMock) {
            type = "0";
        } else {
            e result = com.clj.router.b.a().a(context, d.a().a("com.jalvera.module.main")
                    .b("getUserRegisterType"));
            // b() is cast to String only when the result is non-null and a() is true.
            if (result != null && result.a()) {
                type = (String) result.b();
            }
        }
        return type;
    }


    /**
     * 请求主模块生成分析通知
     */
    public static void buildAnalysisNotification(Context context, int msgType, String msgContent, String notificationTitle, int notificationId) {
        // The router call's return value is ignored.
        com.clj.router.b.a().a(context, d.a().a("com.jalvera.module.main")
                .b("buildAnalysisNotification")
                .a("msg_type", msgType)
                .a("msg_content", msgContent)
                .a("notification_title", notificationTitle)
                .a("notification_id", notificationId)
        );
    }

    public static String getUserId(Context context) {
        if (AppConfig.isMock) {
            // Fixed id in mock mode, so no router call is made.
            return "8170";
        }
        // Stays empty unless the router returns a usable result.
        String userId = "";
        e result =
                com.clj.router.b.a().a(context, d.a().a("com.jalvera.module.main")
                        .b("getUserId"));
        if (result != null && result.a()) {
            userId = (String) result.b();
        }
        return userId;
    }

    public static String getSQUserId(Context context) {
        if (AppConfig.isMock) {
            // Mock mode always yields an empty id.
            return "";
        }
        String userId = "";
        e result =
                com.clj.router.b.a().a(context, d.a().a("com.jalvera.module.main")
                        .b("getSQUserId"));
        if (result != null && result.a()) {
            userId = (String) result.b();
        }
        return userId;
    }
    /**
     * 获取胎心购买类型
     */
    public static String getFetalPurchaseType(Context context) {
        // Defaults to "0", the same as getUserRegisterType.
        String type = "0";
        if (AppConfig.isMock) {
            type = "0";
        } else {
            e result = com.clj.router.b.a().a(context, d.a().a("com.jalvera.module.main")
                    .b("getFetalPurchaseType"));
            if (result != null && result.a()) {
                type = (String) result.b();
            }
        }
        return type;
    }
}
