/*
 * Answers page questions and opens module main pages without depending on those modules. Each call
 * goes through the router by provider and action name. Queries return true only on a successful
 * response whose data is Boolean.TRUE; navigation results are ignored.
 */
package com.jalvera.lib.common.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.clj.router.Router;
import com.clj.router.RouterRequest;
import com.clj.router.RouterResponse;

import java.util.List;

/**
 * 页面判断与模块跳转。lib不依赖各模块，经路由向模块询问或请求跳转
 */
public class ActivityChecker {

    /**
     * A null response, a failure, or data that is not Boolean.TRUE all give false.
     */
    private static boolean route(Context context, String provider, String action) {
        RouterResponse response = Router.getInstance().route(context, RouterRequest.obtain().provider(provider).action(action));
        return response != null && response.isSuccess() && Boolean.TRUE.equals(response.getData());
    }

    // 本应用最上层的activity类名，取不到时为""
    public static String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the single top task only. A missing manager, an empty list or a missing top
        // activity gives "".
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) return "";
        return tasks.get(0).topActivity.getClassName();
    }

    // 心电测量页面（初始状态）
    public static boolean isMeasurePage(Activity activity) {
        return route(activity, "com.jalvera.module.ecg", "judgeEcgMeasurePage");
    }

    // 血压监测/测量页面
    public static boolean isMonitorPage(Activity activity) {
        return route(activity, "com.jalvera.module.pressure", "judgePressureMeasurePage");
    }

    // 检测页面：类名含Detect的页面
    public static boolean isDetectPage(Activity activity) {
        // Checks the simple class name only, case-sensitively, so any activity whose name contains
        // "Detect" counts.
        return activity.getClass().getSimpleName().contains("Detect");
    }

    public static void startEcg(Context context) {
        route(context, "com.jalvera.module.ecg", "navigateEcgMain");
    }

    public static void startFetal(Context context) {
        route(context, "com.jalvera.module.fetal", "navigateFetalMain");
    }

    public static void startPressure(Context context) {
        route(context, "com.jalvera.module.pressure", "navigatePressureMain");
    }
}
