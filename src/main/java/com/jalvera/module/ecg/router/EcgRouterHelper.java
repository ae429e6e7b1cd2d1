/*
 * Static entry points that call actions on the provider "com.jalvera.module.main" through the
 * shared Router, so this module reaches notifications, the purchase screen and user data without a
 * direct dependency. Each method builds a RouterRequest, routes it with the given Context, and
 * turns a null or failed response into a default. The user getters return fixed values when
 * AppConfig.isDebug is set, skipping the router entirely.
 */
package com.jalvera.module.ecg.router;

import android.content.Context;

import com.jalvera.lib.common.AppConfig;
import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;

/**
 * ECG Service Router 统一入口
 *
 */
public class EcgRouterHelper {

    /**
     * 显示分析通知
     */
    public static void showAnalysisNotification(Context context, int msgType, String msgContent,
                                                String notificationTitle, int notificationId) {
        // Returns nothing, so the caller cannot learn whether the notification was built. The four
        // data keys must match the names the receiving action reads.
        Router.getInstance().route(context,
                RouterRequest.obtain().provider("com.jalvera.module.main").action("buildAnalysisNotification")
                        .data("msg_type", msgType)
                        .data("msg_content", msgContent)
                        .data("notification_title", notificationTitle)
                        .data("notification_id", notificationId));
    }

    /**
     * 跳转至购买服务
     */
    public static boolean navigateToBuyService(Context context) {
        // True only for a non-null response that reports success.
        RouterResponse result = Router.getInstance().route(context,
                RouterRequest.obtain().provider("com.jalvera.module.main").action("navigateBuyService"));
        return result != null && result.isSuccess();
    }

    /**
     * 获取用户注册类型
     */
    public static String getRegisterType(Context context) {
        if (AppConfig.isDebug)
            return "0";
        RouterResponse result = Router.getInstance().route(context,
                RouterRequest.obtain().provider("com.jalvera.module.main").action("getUserRegisterType"));
        // The data is cast to String. A null or failed response yields "0", the same value debug
        // builds return.
        return (result != null && result.isSuccess()) ? (String) result.getData() : "0";
    }

    /**
     * 获取当前登录用户 ID
     */
    public static String getUserId(Context context) {
        if (AppConfig.isDebug)
            return "8170";
        RouterResponse result = Router.getInstance().route(context,
                RouterRequest.obtain().provider("com.jalvera.module.main").action("getUserId"));
        // A null or failed response gives an empty string, not null.
        return (result != null && result.isSuccess()) ? (String) result.getData() : "";
    }

    /**
     * 获取当前登录用户名
     */
    public static String getUserName(Context context) {
        if (AppConfig.isDebug)
            return "测试患者1";
        RouterResponse result = Router.getInstance().route(context,
                RouterRequest.obtain().provider("com.jalvera.module.main").action("getUserName"));
        // Same fallback as getUserId: an empty string when the router gives no successful answer.
        return (result != null && result.isSuccess()) ? (String) result.getData() : "";
    }
}
