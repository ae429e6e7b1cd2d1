/*
 * Posts a notification from router params whose tap opens BDKMainActivity with msg_type as the
 * page type. Params feed a PendingIntent, then a builder on channel "diagnosisId". On Android 8.0
 * and later the channel is created first; below that, the builder takes default sound, vibration
 * and lights instead. The result is posted under notification_id, so a later call with the same id
 * replaces the shown notification. If no NotificationManager is returned, nothing is posted or
 * logged.
 */
package com.jalvera.module.main.router.action;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.main.R;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.clj.router.RouterAction;

import java.util.HashMap;

/**
 * 功能：构造自定义通知栏
 */

public class SendNotificationAction extends RouterAction {

    @Override
    public Object invoke(Context context, HashMap<String, Object> mParams) {
        // msg_type and notification_id must be present Integers, or unboxing throws before
        // anything is posted.
        int msg_type = (int) mParams.get("msg_type");
        String msg_content = (String) mParams.get("msg_content");
        String notification_title = (String) mParams.get("notification_title");
        int notification_id = (int) mParams.get("notification_id");

        Intent intent = new Intent();
        intent.putExtra("key_deliver_page_type", msg_type);
        intent.setClass(context, BDKMainActivity.class);
        // If BDKMainActivity is already in the task, the activities above it are closed instead of
        // a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so a
        // reused request code delivers this call's msg_type, not an older one.
        PendingIntent pIntent = PendingIntent.getActivity(context, DisplayUtils.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This channel id must equal the NotificationChannel id created below; on Android 8.0+ a
        // notification for a channel that doesn't exist is not shown.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "diagnosisId")
                        .setSmallIcon(R.mipmap.bdk_notification_small)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.bdk_notification_logo))
                        .setContentTitle(notification_title)
                        .setContentText(msg_content)
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// Android 8.0+ 需要通知渠道
            // Re-creating an existing channel does not change its importance, so editing
            // IMPORTANCE_HIGH here won't affect devices that already have the channel.
            NotificationChannel mChannel = new NotificationChannel("diagnosisId", "医生诊断通知", NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        } else {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        }


        if (notificationManager != null) {
            notificationManager.notify(notification_id, mBuilder.build());

            LogUtils.log("BuildAnalysisNotificationAction", "构造自定义通知栏，msg_type: " + msg_type + ", msg_content: " + msg_content);
        }

        return null;
    }
}
