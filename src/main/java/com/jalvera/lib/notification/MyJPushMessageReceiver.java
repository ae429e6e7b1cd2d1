/*
 * Reacts to the results of alias operations and retries a failed set-alias call later. A sequence
 * 1 result with error code 6002 or 6014 posts a message to a Handler, to be delivered 60 seconds
 * later. The Handler holds the receiver only weakly, and if the receiver is still reachable it
 * calls dispatchMessage, which sets the alias again through NotificationHelper. That call uses the
 * context stored by the latest result callback. Sequence 2 results are only logged.
 */
package com.jalvera.lib.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.lang.ref.WeakReference;

public class MyJPushMessageReceiver extends JPushMessageReceiver {

    /**
     * Created by the field initializer, so the Handler uses the looper of the thread that
     * constructs this receiver.
     */
    private final MessageHandler handler = new MessageHandler(this);
    /**
     * Set by each onAliasOperatorResult call and read later by dispatchMessage, so it holds the
     * context of the most recent result.
     */
    private Context context;

    // 处理Handler发送的Message
    private void dispatchMessage(Message msg) {
        // Only what == 1 is acted on, which matches the retry message built in
        // onAliasOperatorResult; other codes are ignored.
        switch (msg.what) {
            case 1: {
                String alias = (String) msg.obj;
                NotificationHelper.setAlias(context, alias);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        this.context = context;
        int sequence = jPushMessage.getSequence();
        int e = jPushMessage.getErrorCode();
        String alias = jPushMessage.getAlias();
        Log.i("JPush", "收到极光推送操作通知, " + " sequence:" + sequence + ",errorCode:" + e + ",alias:" + alias);

        // The sequence number tells which operation this result belongs to. Only 1 and 2 are
        // handled, and any other result only goes on to the superclass.
        switch (sequence) {
            case 1: {
                if (e == 0)
                    Log.i("JPush", " 设置极光推送别名成功：alias = " + alias);
                else if (e == 6002 || e == 6014) {
                    Log.w("JPush", " 设置极光推送别名超时：alias = " + alias);
                    // The alias travels in msg.obj, so the retry sets the same value that failed.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = alias;
                    // 延迟60s来重试
                    handler.sendMessageDelayed(msg, 60 * 1000L);
                } else {
                    Log.e("JPush", " 设置极光推送别名失败：alias = " + alias);
                }
                break;
            }
            case 2:
                if (jPushMessage.getErrorCode() == 0)
                    Log.i("JPush", " 删除别名成功");
                else
                    Log.e("JPush", " 删除别名失败");
                break;
            default:
                break;
        }
        super.onAliasOperatorResult(context, jPushMessage);
    }

    private final static class MessageHandler extends Handler {
        private final WeakReference<MyJPushMessageReceiver> receiverRef;

        MessageHandler(MyJPushMessageReceiver receiver) {
            // The weak reference lets the receiver be collected while a retry is pending, and in
            // that case the message is dropped.
            receiverRef = new WeakReference<>(receiver);
        }

        @Override
        public void handleMessage(Message msg) {
            MyJPushMessageReceiver receiver = receiverRef.get();
            if (receiver != null) {
                receiver.dispatchMessage(msg);
            }
        }
    }
}
