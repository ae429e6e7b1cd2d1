/*
 * Keeps a process-wide singleton list of notification ids. The push receiver adds each id it
 * posts, and cancelNotifications removes every recorded notification at once and then empties the
 * list.
 */
package com.jalvera.module.fetal.push;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎心分析通知的id：推送接收时记下，分析页被查看时（cancelNotifications(Context)）清除这些通知
 */
public class PushNotificationManager {

    /**
     * Held only in memory, so ids recorded before the process restarts are not cancelled later.
     */
    private final List<Integer> notificationIds = new ArrayList<>();

    private static final PushNotificationManager INSTANCE = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return INSTANCE;
    }

    public void addNotificationId(int notificationId) {
        notificationIds.add(notificationId);
    }

    /**
     * 分析已读：取消记下的胎心分析通知
     */
    public void cancelNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : notificationIds) {
            manager.cancel(id);
        }
        notificationIds.clear();
    }
}
