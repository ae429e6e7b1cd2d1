/*
 * Counts diagnosis pushes per user and shows a notification for each. It ignores other actions,
 * other message types, and the case where the user id is empty.
 */
package com.jalvera.module.ecg.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.ecg.R;
import com.jalvera.module.ecg.router.EcgRouterHelper;

/**
 * 心电推送处理：心电诊断消息（msg_type 1）计入未读数并发出通知
 */
public class BDKEcgPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.jalvera.lib.notification.action_j_push_message".equals(intent.getAction())) {
            return;
        }
        int msgType = intent.getIntExtra("extra_msg_type", -1);
        String userId = EcgRouterHelper.getUserId(context);
        if (msgType == 1 && !TextUtils.isEmpty(userId)) {
            // The unread count key is suffixed with the user id, so a stored 2 becomes 3; the
            // measure page resets it to 0.
            PrefsUtil.putInt(context, "key_ecg_msg_count" + userId, PrefsUtil.getInt(context, "key_ecg_msg_count" + userId, 0) + 1);
            // The title is the app name directly followed by the push title string.
            String title = context.getString(R.string.app_name) + context.getString(R.string.ecg_push_title);
            EcgRouterHelper.showAnalysisNotification(context, msgType, intent.getStringExtra("extra_msg_content"),
                    title, DisplayUtils.generateNotificationId());
        }
    }
}
