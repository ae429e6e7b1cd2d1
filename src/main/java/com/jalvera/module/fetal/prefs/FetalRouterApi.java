/*
 * Static helpers that ask the main module, through the router provider com.jalvera.module.main,
 * for user and purchase data or to build a notification. In mock mode each getter returns a fixed
 * value without routing. Otherwise a getter uses the routed data only when the response is
 * non-null and reports success, and keeps its default when routing fails.
 */
package com.jalvera.module.fetal.prefs;

import android.content.Context;

import com.jalvera.lib.common.AppConfig;
import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;

public class FetalRouterApi {

    /**
     * 获取用户注册类型
     */
    public static String getUserRegisterType(Context context) {
        // "0" is both the mock value and the result whenever routing fails or is unsuccessful.
        String type = "0";
        if (AppConfig.isMock) {
            type = "0";
        } else {
            RouterResponse result = com.clj.router.Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main")
                    .action("getUserRegisterType"));
            // getData() is cast to String only when the result is non-null and isSuccess() is true.
            if (result != null && result.isSuccess()) {
                type = (String) result.getData();
            }
        }
        return type;
    }


    /**
     * 请求主模块生成分析通知
     */
    public static void buildAnalysisNotification(Context context, int msgType, String msgContent, String notificationTitle, int notificationId) {
        // The response is ignored. The four values travel as router data under fixed keys, so
        // callers cannot tell whether a notification was built.
        com.clj.router.Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main")
                .action("buildAnalysisNotification")
                .data("msg_type", msgType)
                .data("msg_content", msgContent)
                .data("notification_title", notificationTitle)
                .data("notification_id", notificationId)
        );
    }

    public static String getUserId(Context context) {
        if (AppConfig.isMock) {
            // Mock mode returns a fixed id and never routes.
            return "8170";
        }
        String userId = "";
        RouterResponse result =
                com.clj.router.Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main")
                        .action("getUserId"));
        if (result != null && result.isSuccess()) {
            userId = (String) result.getData();
        }
        return userId;
    }

    /**
     * Follows the same pattern as getUserId but uses the getSQUserId action; in mock mode the
     * result is an empty string.
     */
    public static String getSQUserId(Context context) {
        if (AppConfig.isMock) {
            return "";
        }
        String userId = "";
        RouterResponse result =
                com.clj.router.Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main")
                        .action("getSQUserId"));
        if (result != null && result.isSuccess()) {
            userId = (String) result.getData();
        }
        return userId;
    }
    /**
     * 获取胎心购买类型
     */
    public static String getFetalPurchaseType(Context context) {
        // Follows the same default-and-fallback rule as getUserRegisterType but uses the
        // getFetalPurchaseType action.
        String type = "0";
        if (AppConfig.isMock) {
            type = "0";
        } else {
            RouterResponse result = com.clj.router.Router.getInstance().route(context, RouterRequest.obtain().provider("com.jalvera.module.main")
                    .action("getFetalPurchaseType"));
            if (result != null && result.isSuccess()) {
                type = (String) result.getData();
            }
        }
        return type;
    }
}
