/*
 * Receives JPush results for alias operations and records them through JPushUtils. A sequence 1
 * result saves the alias as set on code 0, schedules a new setAlias call 60 seconds later on codes
 * 6002 and 6014, and saves it as not set on any other code; a sequence 2 result saves it as not
 * set only when removal succeeds. The context of the latest callback is kept in a field because
 * the delayed retry has no context of its own when it runs.
 */
package com.jalvera.lib.common.push;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.lang.ref.WeakReference;

/**
 * 极光推送设置Alias回调接收器
 */
public class JPushAliasReceiver extends JPushMessageReceiver
{
   private Context context;


   /**
    * Static and holding only a weak reference, so a pending retry message does not keep the
    * receiver alive; if the receiver is collected first, the retry is dropped.
    */
   private static final class AliasHandler extends Handler
   {
      private final WeakReference<JPushAliasReceiver> receiverRef;


      AliasHandler(JPushAliasReceiver receiver) {
         receiverRef = new WeakReference<>(receiver);
      }

      @Override
      public void handleMessage(Message msg) {
         JPushAliasReceiver receiver = receiverRef.get();
         if (receiver != null) {
            receiver.retrySetAlias(msg);
         }
      }
   }

   private final AliasHandler handler = new AliasHandler(this);


   /* 设置Alias重试 */
   private void retrySetAlias(Message msg) {
      // Only what == 1 is handled; obj carries the alias string, which is sent again with the
      // context saved by the last callback.
      switch (msg.what) {
         case 1:
            String alias = (String) msg.obj;
            JPushUtils.setAlias(context, alias);
            break;

         default:
            break;
      }
   }

   @Override
   public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
      this.context = context;
      int sequence = jPushMessage.getSequence();
      int code = jPushMessage.getErrorCode();
      String alias = jPushMessage.getAlias();
      Log.i("JPushAliasReceiver",
         "收到极光推送Alias操作通知,  sequence:" + sequence + ",errorCode:" + code + ",alias:"
            + alias);
      switch (sequence) {
         // 设置alias操作
         case 1:
            if (code == 0) // success
            {
               Log.w("JPushAliasReceiver", " 极光推送Alias设置成功：alias = " + alias);
               JPushUtils.saveAliasStatus(context, alias, true);
            }
            else if (code == 6002 || code == 6014) // time out
            {
               Log.i("JPushAliasReceiver", "极光推送Alias设置超时：alias = " + alias);

               // repeat set alias after 1min
               Message msg = new Message();
               msg.what = 1;
               msg.obj = alias;
               handler.sendMessageDelayed(msg, 60 * 1000);
            }
            else {
               Log.w("JPushAliasReceiver", "极光推送Alias设置失败：alias = " + alias);
               JPushUtils.saveAliasStatus(context, alias, false);
            }
            break;
         // 删除alias操作
         case 2:
            if (jPushMessage.getErrorCode() == 0) // success
            {
               Log.w("JPushAliasReceiver", "极光推送Alias删除成功：alias = " + alias);
               JPushUtils.saveAliasStatus(context, alias, false);
            }
            else {
               Log.i("JPushAliasReceiver", "极光推送Alias删除失败：alias = " + alias);
            }
            break;

         default:
            break;
      }

      super.onAliasOperatorResult(context, jPushMessage);
   }



}
