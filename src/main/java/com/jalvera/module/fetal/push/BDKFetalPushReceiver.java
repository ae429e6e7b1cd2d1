/*
 * Handles push-message broadcasts. For message type 5 with a logged-in user, it raises a per-user
 * unread count in preferences and posts a notification, recording its id in
 * PushNotificationManager for later cancelling. It then sends a package-local broadcast announcing
 * the new message. Any other action, any other type, or an empty user id is ignored.
 */
package com.jalvera.module.fetal.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.fetal.prefs.FetalRouterApi;

/**
 * 胎心推送处理：医生分析消息（msg_type 5）计数、发通知并广播给监护页
 */
public class BDKFetalPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.jalvera.lib.notification.action_j_push_message".equals(intent.getAction())) {
            return;
        }
        int msgType = intent.getIntExtra("extra_msg_type", -1);
        String userId = FetalRouterApi.getUserId(context);
        if (msgType != 5 || TextUtils.isEmpty(userId)) {
            return;
        }
        // The key ends with the user id, so each user keeps a separate count, starting from 0 when
        // none is stored.
        int msgCount = PrefsUtil.getInt(context, "key_fetal_msg_count" + userId, 0) + 1;
        PrefsUtil.putInt(context, "key_fetal_msg_count" + userId, msgCount);

        int notifyId = DisplayUtils.generateNotificationId();
        PushNotificationManager.getInstance().addNotificationId(notifyId);
        FetalRouterApi.buildAnalysisNotification(context, msgType, intent.getStringExtra("extra_msg_content"),
                context.getString(R.string.app_name) + "胎心分析信息", notifyId);

        Intent i = new Intent("com.jalvera.lib.notification.action_fetal_msg_receive");
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
    }
}
