/*
 * Keeps one process-wide list of notification ids: ids are appended as notifications are posted,
 * and cancelNotifications cancels each one and then empties the list.
 */
package com.jalvera.module.pressure.push;

import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PressureNotificationRegistry {

    private List<Integer> notificationIds = new ArrayList<>();

    public static PressureNotificationRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addNotificationId(int notificationId) {
        notificationIds.add(notificationId);
    }

    public void cancelNotifications(Context context) {
        if (!notificationIds.isEmpty()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                for (int i = 0; i < notificationIds.size(); i++) {
                    manager.cancel(notificationIds.get(i));
                }
                // The list is cleared only when the manager was obtained, so the ids remain for a
                // later call.
                notificationIds.clear();
            }
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the single
     * instance lazily.
     */
    private static class SingletonHolder {
        private static final PressureNotificationRegistry INSTANCE = new PressureNotificationRegistry();
    }

}
