/*
 * Handles JPush broadcasts by action and relays some of them as broadcasts limited to this app's
 * package. A custom message is parsed as JSON for msg_type and msg_content, rebroadcast, and, when
 * a top activity name is found and JPushUtils allows it, also opens PushDialog with the type. A
 * received notification is cancelled by id and its id rebroadcast, and a successful connection
 * sends a connected broadcast. Registration, opened-notification, rich-push and lost-connection
 * events are only logged.
 */
package com.jalvera.lib.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.jalvera.lib.common.app.ActivityChecker;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 自定义消息接收器
 */
public class JPushReceiver extends BroadcastReceiver
{
   @Override
   public void onReceive(Context context, Intent intent) {
      // All extras are read up front for the log line; a key the action does not carry gives null,
      // 0 or false.
      String action = intent.getAction();
      Bundle bundle = intent.getExtras();
      String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
      String textTitle = bundle.getString("cn.jpush.android.TITLE");
      String textMessage = bundle.getString("cn.jpush.android.MESSAGE");
      String textExtra = bundle.getString("cn.jpush.android.EXTRA");
      int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
      boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE",false);


      Log.d("JPushReceiver", "action: " + action +
         "\nregistrationId: " + regId +
         "\ntitle: " + textTitle +
         "\nextra_message: " + textMessage +
         "\nextra_extra: " + textExtra +
         "\nnotificationId: " + notificationId +
         "\nconnected: " + connected);

      if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
         Log.w("JPushReceiver", "接收到Registration ID" + regId);
      }
      else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
         Log.w("JPushReceiver", "接收到自定义消息: " + textMessage);
         // An empty or missing message produces neither a broadcast nor a dialog.
         if (!TextUtils.isEmpty(textMessage)) {
            String msgContent = "";
            int msgType = 0;
            try {
               // The message is parsed as received, keeping spaces inside values. On bad
               // JSON or missing keys the broadcast still goes out with type 0 and empty content.
               JSONObject json = new JSONObject(textMessage);
               msgType = json.optInt("msg_type");
               msgContent = json.optString("msg_content");
            } catch (JSONException e) {
               e.printStackTrace();
            }
            // 交由广播接收器判断；
            Intent j_push_intent = new Intent();
            j_push_intent.setAction("com.jalvera.lib.notification.action_j_push_message");
            j_push_intent.putExtra("extra_msg_type", msgType);
            j_push_intent.putExtra("extra_msg_content", msgContent);
            j_push_intent.setPackage(context.getPackageName());
            context.sendBroadcast(j_push_intent);
            Log.d("JPushReceiver", "接收到自定义消息PackageName:" + context.getPackageName());

            String topActivityName = ActivityChecker.getTopActivityName(context);
            // The dialog starts only if ActivityChecker returns a non-empty top activity name and
            // JPushUtils.isActivityAllowed returns true. Only the type is passed; PushDialog picks
            // its text from it.
            if (!TextUtils.isEmpty(topActivityName)
               && JPushUtils.isActivityAllowed()) {
               // 显示推送消息对话框
               Intent it = new Intent(context, PushDialog.class);
               it.putExtra("extra_msg_type", msgType);
               // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an
               // activity.
               it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(it);
            }
         }


      }
      else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
         Log.w("JPushReceiver", " 接收到通知的ID: " + notificationId);
         // The system notification is cancelled at once, and other parts of the app learn its id
         // through the broadcast instead.
         JPushUtils.cancelNotificationById(context, notificationId);
         // 发送广播
         Intent j_push_notification_intent = new Intent();
         j_push_notification_intent.setAction("com.jalvera.lib.notification.action_j_push_notification");
         j_push_notification_intent.putExtra("extra_notification_id", notificationId);
         j_push_notification_intent.setPackage(context.getPackageName());
         context.sendBroadcast(j_push_notification_intent);

      }
      else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
         Log.d("JPushReceiver", "用户点击打开了通知 +\u3000ID:" + notificationId);

      }
      else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
         Log.w("JPushReceiver", "用户收到到RICH PUSH CALLBACK: " + textExtra);

      }
      else if ("cn.jpush.android.intent.CONNECTION".equals(action)) {
         // Only a connect event is forwarded; a disconnect is just logged.
         if (connected) {
            Log.w("JPushReceiver", "极光推送PUSH SERVICE: 成功连接。");
            Intent connectedIntent = new Intent();
            connectedIntent.setAction("com.jalvera.lib.notification.action_j_push_connected");
            connectedIntent.setPackage(context.getPackageName());
            context.sendBroadcast(connectedIntent);
         }
         else {
            Log.w("JPushReceiver", "极光推送PUSH SERVICE: 失去连接。");
         }
      }
      else {
         Log.w("JPushReceiver", "Unhandled intent, action:  " + action);
      }
   }
}
