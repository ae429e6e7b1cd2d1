/*
 * Static helpers that build the home service list, refresh its unread counts, drive the message
 * badge and open a module screen, all keyed by the module type ints in the class comment.
 * Preferences decide which modules appear: the mode saved under service_mode_ plus the user id
 * picks a pregnancy_ or standard_ key prefix, and each optional module defaults to enabled. The
 * user id comes from UserPrefs, and unread counts come from RouteNavigator for types 1 to 3 only.
 * Callers pass in the list and its adapter, and both list-changing methods notify the adapter.
 */
package com.jalvera.module.main.manager;

import android.content.Context;

import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.widget.BadgeView;
import com.jalvera.module.main.adapter.BDKHealthyServiceAdapter;
import com.jalvera.module.main.data.BDKHealthyServiceData;
import com.jalvera.module.main.router.RouteNavigator;

import java.util.List;

/**
 * 健康服务：服务模式（BDKHealthyServiceManagerActivity保存），服务列表，未读消息，打开各模块
 * 模块类型：1胎心 2心电 3血压 4血氧 5血糖 6服务管理
 */
public class HealthyServiceManager {

    /**
     * 孕期模式，service_mode_为1
     */
    public static boolean isPregnancyMode(Context context, String userId) {
        // Any stored value other than 1, including no saved value, counts as standard mode.
        return PrefsUtil.getIntOrMinusOne(context, "service_mode_" + userId) == 1;
    }

    private static boolean isEnabled(Context context, String key, String userId) {
        // The key is mode prefix, module key and user id joined together; for user id 42 in
        // pregnancy mode that gives pregnancy_xy42. A missing key reads as true, so a module is
        // shown until it is turned off.
        String mode = isPregnancyMode(context, userId) ? "pregnancy_" : "standard_";
        return PrefsUtil.getBoolean(context, mode + key + userId, true);
    }

    /**
     * 血压
     */
    public static boolean isXyEnabled(Context context, String userId) {
        // Decides whether type 3 appears in loadServiceList.
        return isEnabled(context, "xy", userId);
    }

    /**
     * 血氧
     */
    public static boolean isXbbEnabled(Context context, String userId) {
        // Decides whether type 4 appears in loadServiceList.
        return isEnabled(context, "xbb", userId);
    }

    /**
     * 血糖
     */
    public static boolean isXtEnabled(Context context, String userId) {
        // Decides whether type 5 appears in loadServiceList.
        return isEnabled(context, "xt", userId);
    }

    /**
     * 按服务模式加载服务列表，最后一项为服务管理
     */
    public static void loadServiceList(Context context, List<BDKHealthyServiceData> services, BDKHealthyServiceAdapter adapter) {
        String userId = UserPrefs.getUserId(context);
        // Rebuilds from scratch so repeated calls do not duplicate entries; counts start at 0
        // until refreshUnreadCounts fills them.
        services.clear();
        if (isPregnancyMode(context, userId)) {
            // Type 1 is listed only in pregnancy mode, while type 2 and the closing type 6 are
            // always present. Example: standard mode with every optional module enabled gives 2,
            // 3, 4, 5, 6.
            services.add(new BDKHealthyServiceData(1, 0));
        }
        services.add(new BDKHealthyServiceData(2, 0));
        if (isXyEnabled(context, userId)) {
            services.add(new BDKHealthyServiceData(3, 0));
        }
        if (isXbbEnabled(context, userId)) {
            services.add(new BDKHealthyServiceData(4, 0));
        }
        if (isXtEnabled(context, userId)) {
            services.add(new BDKHealthyServiceData(5, 0));
        }
        services.add(new BDKHealthyServiceData(6, 0));
        adapter.notifyDataSetChanged();
    }

    private static int getUnreadCount(Context context, int moduleType) {
        String userId = UserPrefs.getUserId(context);
        // Only types 1 to 3 have a message source; types 4 to 6 and any unknown type count as 0.
        switch (moduleType) {
            case 1:
                return RouteNavigator.getFetalMsgCount(context, userId);
            case 2:
                return RouteNavigator.getEcgMsgCount(context, userId);
            case 3:
                return RouteNavigator.getPressureMsgCount(context, userId);
        }
        return 0;
    }

    /**
     * 刷新从startType起count个模块的未读消息数
     */
    public static void refreshUnreadCounts(Context context, int startType, int count, List<BDKHealthyServiceData> services, BDKHealthyServiceAdapter adapter) {
        for (BDKHealthyServiceData data : services) {
            int type = data.getModuleType();
            // Covers the half-open range from startType up to startType + count: startType 2 with
            // count 2 updates types 2 and 3. Types missing from the list are simply not touched.
            if (type >= startType && type < startType + count) {
                data.setUnReadMsgCount(getUnreadCount(context, type));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 消息图标徽章：胎心、心电、血压未读消息总数
     */
    public static void loadUnreadBadge(Context context, BadgeView badgeView) {
        int total = 0;
        // Sums types 1 to 3 directly, whether or not they appear in the service list.
        for (int type = 1; type <= 3; type++) {
            total += getUnreadCount(context, type);
        }
        if (total > 0) {
            // Totals of 100 and above are capped, so 120 shows 99+ while 99 shows 99.
            badgeView.setText(total >= 100 ? "99+" : String.valueOf(total));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * 打开模块主页面，模块不在时路由无响应
     */
    public static void openService(Context context, int moduleType) {
        // Type 6 and any unknown type fall through without navigating.
        switch (moduleType) {
            case 1:
                RouteNavigator.navigateFetalMain(context);
                break;
            case 2:
                RouteNavigator.navigateEcgMain(context);
                break;
            case 3:
                RouteNavigator.navigatePressureMain(context);
                break;
            case 4:
                RouteNavigator.navigateOxygenMain(context);
                break;
            case 5:
                RouteNavigator.navigateSugarMain(context);
                break;
        }
    }
}
