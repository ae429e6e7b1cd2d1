/*
 * Handles the push SDK's broadcasts by logging every extra it reads and then branching on the
 * action. A custom message with a non-empty body is parsed as JSON and rebroadcast with its type
 * and content. A received notification is passed by id to NotificationHelper and rebroadcast, and
 * a connection that comes up is rebroadcast as well. Registration, opened-notification and
 * rich-push callbacks are only logged, as is any unknown action. Each rebroadcast is limited to
 * this app's package by setPackage.
 */
package com.jalvera.lib.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();

        String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
        String title = bundle.getString("cn.jpush.android.TITLE");
        String alert = bundle.getString("cn.jpush.android.MESSAGE");
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        // getInt yields 0 when the extra is absent, so actions without a notification log id 0.
        int notifyId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        // The connection flag is read from the intent itself and defaults to false.
        boolean isConnected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
        StringBuilder sb = new StringBuilder();
        sb.append("action: ").append(action);
        sb.append("\nregistrationId: ").append(regId);
        sb.append("\ntitle: ").append(title);
        sb.append("\nextra_message: ").append(alert);
        sb.append("\nextra_extra: ").append(extras);
        sb.append("\nnotificationId: ").append(notifyId);
        sb.append("\nconnected: ").append(isConnected);
        Log.d(TAG, sb.toString());

        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            //Registration Id
            Log.w(TAG, "接收到Registration ID" + regId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            //自定义消息
            Log.w(TAG, "接收到自定义消息: " + alert);
            // A null or empty message body is logged, but nothing is broadcast.
            if (!TextUtils.isEmpty(alert)) {
                String msgContent = "";
                int msgType = 0;
                try {
                    // The message is parsed as received. If parsing fails, type 0 and empty
                    // content are still broadcast.
                    JSONObject obj = new JSONObject(alert);
                    // optInt and optString fall back to 0 and an empty string when a key is
                    // missing, so {"msg_type":2} broadcasts type 2 with empty content.
                    msgType = obj.optInt("msg_type");
                    msgContent = obj.optString("msg_content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intentReceived = new Intent();
                intentReceived.setAction("com.jalvera.lib.notification.action_j_push_message");
                intentReceived.putExtra("extra_msg_type", msgType);
                intentReceived.putExtra("extra_msg_content", msgContent);
                intentReceived.setPackage(context.getPackageName());
                context.sendBroadcast(intentReceived);
                Log.d(TAG, "接收到自定义消息" + "PackageName:" + context.getPackageName());
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //收到通知
            Log.w(TAG, " 接收到通知的ID: " + notifyId);
            // The id goes to NotificationHelper.cancelNotification first, and then the same id is
            // rebroadcast as extra_notification_id.
            NotificationHelper.cancelNotification(context, notifyId);

            Intent intentReceived = new Intent();
            intentReceived.setAction("com.jalvera.lib.notification.action_j_push_notification");
            intentReceived.putExtra("extra_notification_id", notifyId);
            intentReceived.setPackage(context.getPackageName());
            context.sendBroadcast(intentReceived);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //用户点击打开通知
            Log.d(TAG, "用户点击打开了通知 +\u3000ID:" + notifyId);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
            //用户收到RICH PUSH CALLBACK
            Log.w(TAG, "用户收到到RICH PUSH CALLBACK: " + extras);
        } else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
            //长连接状态
            if (isConnected) {
                // Only a true connection flag triggers a broadcast; a lost connection is only
                // logged.
                Log.w(TAG, "极光推送PUSH SERVICE: 成功连接。");
                Intent intentReceived = new Intent();
                intentReceived.setAction("com.jalvera.lib.notification.action_j_push_connected");
                intentReceived.setPackage(context.getPackageName());
                context.sendBroadcast(intentReceived);
            } else {
                Log.w(TAG, "极光推送PUSH SERVICE: 失去连接。");
            }
        } else {
            Log.w(TAG, "Unhandled intent, action:  " + action);
        }
    }
}
