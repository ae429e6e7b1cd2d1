/*
 * Wraps the JPush SDK and the system NotificationManager into static helpers for push setup, alias
 * registration and notifications. A per-alias boolean kept in preferences records whether an alias
 * is set: resumeAlias reads it to skip repeat registration, and stopAlias clears it after deleting
 * the alias and cancelling all notifications. setAlias turns push back on if it was stopped, and
 * with an empty alias it deletes the alias instead. Local notifications are added and removed by
 * the same numeric id. isActivityAllowed decides from the current foreground activity whether it
 * is a page where something may be shown.
 */
package com.jalvera.lib.common.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.jalvera.lib.common.app.ActivityChecker;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.AppActivityManager;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;

public class JPushUtils {

    private static final String TAG = "JPushUtils";

    // 保存别名的当前状态
    public static void saveAliasStatus(Context context, String alias, boolean state) {
        // The key is a fixed prefix plus the alias, so each alias keeps its own flag.
        PrefsUtil.putBoolean(context, "key_alias_status" + alias, state);
    }

    //获取别名当前状态
    public static boolean isAliasSet(Context context, String alias) {
        // Defaults to false, so an alias that was never saved counts as not set.
        return PrefsUtil.getBoolean(context, "key_alias_status" + alias, false);
    }

    //jpush 初始化
    public static void init(Context context) {
        JPushInterface.init(context);
        // Debug mode is switched off straight after init.
        JPushInterface.setDebugMode(false);
    }

    //设置别名 开启push
    public static void setAlias(Context context, String alias) {
        // A null or empty alias is treated as a request to clear the alias rather than to set one.
        if (TextUtils.isEmpty(alias)) {
            deleteAlias(context);
        } else {
            // Push is resumed first if it was stopped, so setting an alias also turns push back
            // on.
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
            // The int argument is the JPush sequence number returned with the operation result;
            // this class uses 1 for set and 2 for delete.
            JPushInterface.setAlias(context, 1, alias);
            Log.d(TAG, "setJPushAlias：" + alias);
        }
    }

    //重启push 别名
    public static void resumeAlias(Context context, String alias) {
        if (TextUtils.isEmpty(alias)) {
            Log.d(TAG, "resumeJPushAlias：alias is empty");
            return;
        }

        // A stored true flag for this alias ends the call early with no SDK call.
        if (isAliasSet(context, alias)) {
            Log.d(TAG, "resumeJPushAlias：alias 已经设置过了");
            return;
        }
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
        JPushInterface.setAlias(context, 1, alias);
        Log.d(TAG, "resumeJPushAlias：" + alias);
    }

    //删除别名
    public static void deleteAlias(Context context) {
        // Sequence 2 marks delete operations, apart from the 1 used when setting.
        JPushInterface.deleteAlias(context, 2);
    }

    //关闭别名推送
    public static void stopAlias(Context context, String alias) {
        // Deleting the alias and then clearing its flag means a later resumeAlias with the same
        // alias will register it again.
        deleteAlias(context);
        saveAliasStatus(context, alias, false);
        cancelAllNotifications(context);
        Log.d(TAG, "stopJPushAlias：" + alias);
    }

    //删除所有通知
    public static void cancelAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // cancelAll removes every notification this app has shown, not only those posted by
            // JPush.
            nm.cancelAll();
        }
    }



    //取消一条通知
    public static void cancelNotificationById(Context context, int notificationId) {
        JPushInterface.clearNotificationById(context, notificationId);
    }

    /**
     * 添加一条本地通知
     *
     * @param context
     * @param notificationTitle
     * @param notificationContent
     * @param broadcastTime       通知开始的时间
     * @param notificationId      通知id, 移除通知时使用
     */
    public static void addLocalNotification(Context context, String notificationTitle,
                                            String notificationContent, long broadcastTime, long notificationId) {
        // The notificationId set here is the value removeLocalNotification needs to cancel this
        // notification.
        JPushLocalNotification ln = new JPushLocalNotification();
        ln.setBuilderId(0);
        ln.setTitle(notificationTitle);
        ln.setContent(notificationContent);
        ln.setNotificationId(notificationId);
        ln.setBroadcastTime(broadcastTime);
        JPushInterface.addLocalNotification(context, ln);
        Log.i(TAG, "添加一条本地通知" + notificationId);
    }

    /**
     * 移除一条本地通知
     *
     * @param context
     * @param notificationId 本地通知的id
     */
    public static void removeLocalNotification(Context context, long notificationId) {
        JPushInterface.removeLocalNotification(context, notificationId);
        Log.i(TAG, " 移除一条本地通知" + notificationId);
    }

    /**
     * 当前Activity未停止、未销毁且不在排除的页面之列时返回true
     */
    public static boolean isActivityAllowed() {
        Activity activity = AppActivityManager.getInstance().getCurrentActivity();
        BaseActivity.Status status = null;
        if (activity == null) {
            return false;
        }
        // The current activity is cast to BaseActivity to read its lifecycle status, so this check
        // expects the app's activities to extend BaseActivity.
        status = ((BaseActivity)activity).getStatus();
        LogUtils.log(TAG,"current activity status:" + status);
        if(status.equals(BaseActivity.Status.STOPPED) || status.equals(BaseActivity.Status.DESTROYED)){
            return false;
        }

        // Pages are matched by simple class name, so a class with one of the listed names in any
        // package is also excluded.
        String activityName = activity.getClass().getSimpleName();
        LogUtils.log(TAG,"current activity name:" + activityName);
        if (TextUtils.isEmpty(activityName))
            return false;
        return !activityName.equals("BDKGuideActivity") && !activityName.equals("BDKWelcomeActivity")
                && !activityName.equals("BDKFetalCareMeasureCareActivity") && !activityName.equals("BDKFetalCareMeasureListenActivity")
                && !ActivityChecker.isMeasurePage(activity) && !ActivityChecker.isMonitorPage(activity)
                && !activityName.equals("BDKOxygenMeasureActivity") && !ActivityChecker.isDetectPage(activity);
    }
}
