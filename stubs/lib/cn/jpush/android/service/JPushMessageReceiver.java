// Stand-in for JPush's cn.jpush.android.service.JPushMessageReceiver: receives the answer of an alias
// operation (action ACTION, sent by JPushInterface; its subclass is declared in the manifest with it).
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        onAliasOperatorResult(context, new JPushMessage(intent.getIntExtra("sequence", 0), 0, intent.getStringExtra("alias")));
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }
}
