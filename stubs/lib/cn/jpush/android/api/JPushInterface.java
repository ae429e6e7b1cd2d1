// Stand-in for JPush's cn.jpush.android.api.JPushInterface. No push server is reached: an alias
// operation is answered at once to the app's JPushMessageReceiver, and local notifications are
// posted for real through Android's NotificationManager at their broadcast time, and the app's receiver is told
// (NOTIFICATION_RECEIVED with the notification's id), as for every notification JPush shows.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.HashMap;

public class JPushInterface {
    private static final String CHANNEL = "jpush_local";
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final HashMap<Long, Runnable> pending = new HashMap<>();

    /**
     * Does nothing here, while the real JPush init starts the SDK and registers the device with
     * the push service.
     */
    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Always false here, while the real call reports true after stopPush until resumePush is
     * called.
     */
    public static boolean isPushStopped(Context context) {
        return false;
    }

    /**
     * Does nothing here, while the real call restarts push after stopPush.
     */
    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        answerAlias(context, sequence, alias);
    }

    public static void deleteAlias(Context context, int sequence) {
        answerAlias(context, sequence, null);
    }

    private static void answerAlias(Context context, int sequence, String alias) {
        context.sendBroadcast(new Intent(JPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("sequence", sequence).putExtra("alias", alias));
    }

    public static void clearNotificationById(Context context, int notificationId) {
        manager(context).cancel(notificationId);
    }

    public static synchronized void addLocalNotification(Context context, final JPushLocalNotification ln) {
        final Context app = context.getApplicationContext();
        removeLocalNotification(app, ln.getNotificationId());
        Runnable post = new Runnable() {
            @Override
            public void run() {
                synchronized (JPushInterface.class) {
                    pending.remove(ln.getNotificationId());
                }
                NotificationManager nm = manager(app);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    nm.createNotificationChannel(new NotificationChannel(CHANNEL, "JPush", NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(app, CHANNEL);
                } else {
                    builder = new Notification.Builder(app);
                }
                int icon = app.getApplicationInfo().icon;
                builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                        .setContentTitle(ln.getTitle()).setContentText(ln.getContent()).setAutoCancel(true);
                nm.notify((int) ln.getNotificationId(), builder.build());
                app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").setPackage(app.getPackageName())
                        .putExtra("cn.jpush.android.NOTIFICATION_ID", (int) ln.getNotificationId()));
            }
        };
        pending.put(ln.getNotificationId(), post);
        long delay = Math.max(0, ln.getBroadcastTime() - System.currentTimeMillis());
        handler.postAtTime(post, SystemClock.uptimeMillis() + delay);
    }

    public static synchronized void removeLocalNotification(Context context, long notificationId) {
        Runnable post = pending.remove(notificationId);
        if (post != null) handler.removeCallbacks(post);
        manager(context).cancel((int) notificationId);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
