/*
 * Handles push broadcasts for blood pressure: a type-6 push message becomes a diagnosis
 * notification, a tap on a reminder notification opens a page and may queue the next day's
 * reminders, and a push-connected broadcast queues the day's reminders. There are four reminder
 * slots, two for medicine and two for measurement. In preferences each slot has a user-prefixed
 * start time, an index into PressureLevels.levels for the spacing, a count and an on/off flag.
 * Each reminder in a slot gets a local notification id equal to the slot base plus its position,
 * with bases 9100, 9200, 9300 and 9400. Each queued reminder is also recorded as a preference flag
 * keyed by user, id and trigger time, and scheduleReminders reads these flags so it does not queue
 * the same reminder twice.
 */
package com.jalvera.module.pressure.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvera.lib.common.R;
import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.push.JPushUtils;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.DisplayUtils;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.pressure.PressureLevels;
import com.jalvera.module.pressure.router.PressureNavigator;

/**
 * 血压推送处理
 */
public class BDKPressurePushReceiver extends BroadcastReceiver {

    /**
     * Dispatches on the intent action; an empty or null action, or one that matches none of the
     * three branches, does nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // Push message branch: it runs only when a user id is stored, and only message type 6
        // produces a notification; other types, and a missing user id, are dropped without any
        // action.
        if (action.equals("com.jalvera.lib.notification.action_j_push_message")) {

            int msgType = intent.getIntExtra("extra_msg_type", -1);
            String msgContent = intent.getStringExtra("extra_msg_content");

            if (!TextUtils.isEmpty(PressureNavigator.getUserId(context))){

                if (msgType == 6){
                    LogUtils.info("BDKPressurePushReceiver", "确认为血压类型诊断消息");

                    // Per-user counter of received diagnosis messages, read with default 0 and
                    // then incremented, so the first message stores 1; the key ends with the user
                    // id, so each account keeps its own count.
                    int msgCount = PrefsUtil.getInt(context, "key_pressure_msg_count" + PressureNavigator.getUserId(context), 0) + 1;
                    PrefsUtil.putInt(context, "key_pressure_msg_count" + PressureNavigator.getUserId(context), msgCount);

                    String content = context.getString(R.string.app_name) + "血压诊断信息";
                    // The id is added to PressureNotificationRegistry before the notification is
                    // built, so a later cancelNotifications call can remove it.
                    int notifyId = DisplayUtils.generateNotificationId();
                    PressureNotificationRegistry.getInstance().addNotificationId(notifyId);
                    PressureNavigator.buildAnalysisNotification(context, msgType, msgContent, content, notifyId);

                    // Tells receivers inside this app that a new message has arrived; setPackage
                    // limits delivery to this package.
                    Intent i = new Intent();
                    i.setAction("com.jalvera.lib.notification.action_pressure_msg_receive");
                    i.setPackage(context.getPackageName());
                    context.sendBroadcast(i);
                }

            }

        } else if (action.equals("com.jalvera.lib.notification.action_j_push_notification")) {
            // Defaults to -1 when the extra is missing; that matches no range or id below, so only
            // the log line runs.
            int notificationId = intent.getIntExtra("extra_notification_id", -1);
            LogUtils.info("BDKPressurePushReceiver", "收到极光通知：" + notificationId);

            //第一种药,第几组,第几天本地提醒
            if (notificationId >= 9100L && notificationId <= 9110L){
                // Ids 9100–9110 belong to the first medicine slot; reminders are re-queued and the
                // page is opened only when that slot's time is set and its flag is on.
                String userId = PressureNavigator.getUserId(context);
                String remindTime = PrefsUtil.getStringOrNull(context, userId + "_remind_time_11");
                // Index into PressureLevels.levels, default 2; the chosen level is multiplied by
                // 60,000 to get the spacing in milliseconds, so a level is a number of minutes.
                int intervalIndex = PrefsUtil.getInt(context, userId + "_medicine_interval_1", 2); //间隔; 从0开始
                int times = PrefsUtil.getInt(context, userId + "_medicine_number_1", 5);
                boolean openState = PrefsUtil.getBoolean(context, userId + "_medicine_function_1");
                if (!TextUtils.isEmpty(remindTime) && openState){
                    long timeOfDay = DateUtil.parseTimeOfDay(remindTime); //毫秒值
                    long nowTime = System.currentTimeMillis();
                    // Trigger time of the last reminder today. Example: with start T, a level of
                    // 30 and five reminders, this is T + 30 × 4 × 60,000 = T + 7,200,000 ms, two
                    // hours after the first.
                    long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex] * (times - 1) * 60 * 1000;
                    // Tomorrow's series is queued only once today's whole series is in the past,
                    // at the same offsets plus 86,400,000 ms; before that, a tap queues nothing
                    // here.
                    if (nowTime > fullTimeValue){
                        timeOfDay = timeOfDay + 86400000;  //第二天
                        for (int i = 0; i<times; i++){
                            long millis = timeOfDay + PressureLevels.levels[intervalIndex] * i * 60 * 1000;
                            JPushUtils.addLocalNotification(BaseApplication.getContext(), "吃药", "您预定的吃药时间到了！", millis, 9100L + i);
                            // Records each queued (id, time) pair so that scheduleReminders skips
                            // it later; this loop does not check the flag before adding.
                            PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + millis, true);
                        }
                    }
                    // Runs whether or not tomorrow's series was queued, then opens the page with a
                    // code equal to the slot's remind_time key suffix (11).
                    DisplayUtils.cancelNotification(context);
                    PressureNavigator.deliverPageByMain(context, 10, 11);
                }
            }

            //第二种药,第几组,第几天本地提醒
            if (notificationId >= 9200L && notificationId <= 9210L){
                // Same flow as the first slot, for the second medicine slot: ids 9200–9210,
                // settings ending in _2, remind_time_12 and page code 12.
                String userId = PressureNavigator.getUserId(context);
                String remindTime = PrefsUtil.getStringOrNull(context, userId + "_remind_time_12");
                int intervalIndex = PrefsUtil.getInt(context, userId + "_medicine_interval_2", 2);
                int times = PrefsUtil.getInt(context, userId + "_medicine_number_2", 5);
                boolean openState = PrefsUtil.getBoolean(context, userId + "_medicine_function_2");
                if (!TextUtils.isEmpty(remindTime) && openState){
                    // 下一天的处理
                    long timeOfDay = DateUtil.parseTimeOfDay(remindTime);
                    long nowTime = System.currentTimeMillis();
                    long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex] * (times - 1) * 60 * 1000;
                    if (nowTime > fullTimeValue){
                        timeOfDay = timeOfDay + 86400000;
                        for (int i = 0; i<times; i++){
                            long millis = timeOfDay + PressureLevels.levels[intervalIndex] * i * 60 * 1000;
                            JPushUtils.addLocalNotification(BaseApplication.getContext(), "吃药", "您预定的吃药时间到了！", millis, 9200L + i);
                            PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + millis, true);
                        }
                    }
                    DisplayUtils.cancelNotification(context);
                    PressureNavigator.deliverPageByMain(context, 10, 12);

                }
            }

            //第一种测量 本地提醒
            if (notificationId >= 9300L && notificationId <= 9310L){
                // Same flow for the first measurement slot: ids 9300–9310, settings measure_*_1,
                // remind_time_21 and page code 21.
                String userId = PressureNavigator.getUserId(context);
                String remindTime = PrefsUtil.getStringOrNull(context, userId + "_remind_time_21");
                int intervalIndex = PrefsUtil.getInt(context, userId + "_measure_interval_1", 2);
                int times = PrefsUtil.getInt(context, userId + "_measure_number_1", 5);
                boolean openState = PrefsUtil.getBoolean(context, userId + "_measure_function_1");
                if (!TextUtils.isEmpty(remindTime) && openState){
                    long timeOfDay = DateUtil.parseTimeOfDay(remindTime);
                    long nowTime = System.currentTimeMillis();
                    long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex] * (times - 1) * 60 * 1000;
                    if (nowTime > fullTimeValue){
                        timeOfDay = timeOfDay + 86400000;
                        for (int i = 0; i<times; i++){
                            long millis = timeOfDay + PressureLevels.levels[intervalIndex] * i * 60 * 1000;
                            JPushUtils.addLocalNotification(BaseApplication.getContext(), "测量", "您预定的测量时间到了！", millis, 9300L + i);
                            PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + millis, true);
                        }
                    }
                    DisplayUtils.cancelNotification(context);
                    PressureNavigator.deliverPageByMain(context, 10, 21);
                }
            }

            //第二种测量 本地提醒
            if (notificationId >= 9400 && notificationId <= 9410L){
                // Same flow for the second measurement slot: ids 9400–9410, settings measure_*_2,
                // remind_time_22 and page code 22.
                String userId = PressureNavigator.getUserId(context);
                String remindTime = PrefsUtil.getStringOrNull(context, userId + "_remind_time_22");
                int intervalIndex = PrefsUtil.getInt(context, userId + "_measure_interval_2", 2);
                int times = PrefsUtil.getInt(context, userId + "_measure_number_2", 5);
                boolean openState = PrefsUtil.getBoolean(context, userId + "_measure_function_2");
                if (!TextUtils.isEmpty(remindTime) && openState){
                    long timeOfDay = DateUtil.parseTimeOfDay(remindTime);
                    long nowTime = System.currentTimeMillis();
                    long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex] * (times - 1) * 60 * 1000;
                    if (nowTime > fullTimeValue){
                        timeOfDay = timeOfDay + 86400000; //第二天处理
                        for (int i = 0; i<times; i++){
                            long millis = timeOfDay + PressureLevels.levels[intervalIndex] * i * 60 * 1000;
                            JPushUtils.addLocalNotification(BaseApplication.getContext(), "测量", "您预定的测量时间到了！", millis, 9400L + i);
                            PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + millis, true);
                        }
                    }
                    DisplayUtils.cancelNotification(context);
                    PressureNavigator.deliverPageByMain(context, 10, 22);
                }
            }
            // Ids 9111, 9211, 9311 and 9411 lie just past each slot's range; they only cancel
            // notifications and open a page with the slot code times ten (110, 120, 210, 220), and
            // nothing is re-queued.
            if (notificationId == 9111L){
                DisplayUtils.cancelNotification(context);
                PressureNavigator.deliverPageByMain(context, 10, 110);
            }
            if (notificationId == 9211L){
                DisplayUtils.cancelNotification(context);
                PressureNavigator.deliverPageByMain(context, 10, 120);
            }
            if (notificationId == 9311L){
                DisplayUtils.cancelNotification(context);
                PressureNavigator.deliverPageByMain(context, 10, 210);
            }
            if (notificationId == 9411L){
                DisplayUtils.cancelNotification(context);
                PressureNavigator.deliverPageByMain(context, 10, 220);
            }

        } else if (action.equals("com.jalvera.lib.notification.action_j_push_connected")){

            // Each time the push connection reports connected, all four slots are checked and
            // their reminders are queued.
            scheduleReminders(context);

        }
    }

    /**
     * 检查并执行提醒任务
     */
    private void scheduleReminders(Context context){

        // Runs the same two passes for each of the four slots in turn. The user id is read once
        // and starts every key; the slots are independent, so an unset or disabled slot is skipped
        // without affecting the others.
        String userId = PressureNavigator.getUserId(context);

        //吃药提醒 第一个
        String remindTime11 = PrefsUtil.getStringOrNull(context, userId + "_remind_time_11");
        // The defaults match onReceive: level index 2 and five reminders; the on/off flag is read
        // with no explicit default.
        int intervalIndex1 = PrefsUtil.getInt(context, userId + "_medicine_interval_1", 2);
        int times = PrefsUtil.getInt(context, userId + "_medicine_number_1", 5);
        boolean openState1 = PrefsUtil.getBoolean(context, userId + "_medicine_function_1");
        if (!TextUtils.isEmpty(remindTime11) && openState1){
            long timeOfDay = DateUtil.parseTimeOfDay(remindTime11); //当天的提醒时间
            long nowTime = System.currentTimeMillis(); //当前时间
            long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex1] * (times - 1) * 60 * 1000; //当天的最后一个时间
            // First pass: queues today's reminders whose time is still in the future and whose
            // flag is not yet set. Example: five reminders 30 minutes apart from 08:00, checked at
            // 09:10; 08:00, 08:30 and 09:00 are past, so only 09:30 and 10:00 are queued, with ids
            // 9103 and 9104.
            for (int i = 0; i<times; i++){
                long millis = timeOfDay + PressureLevels.levels[intervalIndex1] * i * 60 * 1000;
                if (millis > nowTime && !PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + millis)){
                    JPushUtils.addLocalNotification(BaseApplication.getContext(), "吃药", "您预定的吃药时间到了！", millis, 9100L + i);
                    PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + millis, true);
                }
            }

            long nextTimeValue = timeOfDay + 86400000 ; //第二天的提醒时间
            // Second pass, only after today's last reminder has passed: queues tomorrow's series
            // at the same offsets, again skipping any time that is already flagged, such as one
            // queued by a notification tap in onReceive.
            if (nowTime > fullTimeValue){
                for (int i = 0; i<times; i++){
                    long millis = nextTimeValue + PressureLevels.levels[intervalIndex1] * i * 60 * 1000;
                    // The flag key includes the trigger time, so tomorrow's entries never collide
                    // with today's flags for the same id.
                    if (!PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + millis)){
                        JPushUtils.addLocalNotification(BaseApplication.getContext(), "吃药", "您预定的吃药时间到了！", millis, 9100L + i);
                        PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + millis, true);
                    }
                }
            }
        }

        //吃药提醒 第二个
        String remindTime12 = PrefsUtil.getStringOrNull(context, userId + "_remind_time_12");
        // Second medicine slot: the same two passes, with ids from 9200 and remind_time_12.
        int intervalIndex2 = PrefsUtil.getInt(context, userId + "_medicine_interval_2", 2);
        int times2 = PrefsUtil.getInt(context, userId + "_medicine_number_2", 5);
        boolean openState2 = PrefsUtil.getBoolean(context, userId + "_medicine_function_2");
        if (!TextUtils.isEmpty(remindTime12) && openState2){

            long timeOfDay = DateUtil.parseTimeOfDay(remindTime12);
            long nowTime = System.currentTimeMillis();
            long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex2] * (times2 - 1) * 60 * 1000;
            for (int i = 0; i<times2; i++){
                long millis = timeOfDay + PressureLevels.levels[intervalIndex2] * i * 60 * 1000;
                if (millis > nowTime && !PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + millis)){
                    JPushUtils.addLocalNotification(BaseApplication.getContext(), "吃药", "您预定的吃药时间到了！", millis, 9200L + i);
                    PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + millis, true);
                }
            }

            long nextTimeValue = timeOfDay + 86400000;

            if (nowTime > fullTimeValue){
                for (int i = 0; i<times2; i++){
                    long millis = nextTimeValue + PressureLevels.levels[intervalIndex2] * i * 60 * 1000;
                    if (!PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + millis)){
                        JPushUtils.addLocalNotification(BaseApplication.getContext(), "吃药", "您预定的吃药时间到了！", millis, 9200L + i);
                        PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + millis, true);
                    }
                }
            }
        }

        //测量提醒 第一个
        String measureTime21 = PrefsUtil.getStringOrNull(context, userId + "_remind_time_21");
        // First measurement slot: the same two passes, with ids from 9300 and remind_time_21.
        int intervalIndex3 = PrefsUtil.getInt(context, userId + "_measure_interval_1", 2);
        int times3 = PrefsUtil.getInt(context, userId + "_measure_number_1", 5);
        boolean openState3 = PrefsUtil.getBoolean(context, userId + "_measure_function_1");
        if (!TextUtils.isEmpty(measureTime21) && openState3){

            long timeOfDay = DateUtil.parseTimeOfDay(measureTime21);
            long nowTime = System.currentTimeMillis();
            long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex3] * (times3 - 1) * 60 * 1000;
            for (int i = 0; i<times3; i++){
                long millis = timeOfDay + PressureLevels.levels[intervalIndex3] * i * 60 * 1000;
                if (millis > nowTime && !PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + millis)){
                    JPushUtils.addLocalNotification(BaseApplication.getContext(), "测量", "您预定的测量时间到了！", millis, 9300L + i);
                    PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + millis, true);
                }
            }

            long nextTimeValue = timeOfDay + 86400000;

            if (nowTime > fullTimeValue){
                for (int i = 0; i<times3; i++){
                    long millis = nextTimeValue + PressureLevels.levels[intervalIndex3] * i * 60 * 1000;
                    if (!PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + millis)){
                        JPushUtils.addLocalNotification(BaseApplication.getContext(), "测量", "您预定的测量时间到了！", millis, 9300L + i);
                        PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + millis, true);
                    }
                }
            }
        }

        //测量提醒 第二个
        String measureTime22 = PrefsUtil.getStringOrNull(context, userId + "_remind_time_22");
        // Second measurement slot: the same two passes, with ids from 9400 and remind_time_22.
        int intervalIndex4 = PrefsUtil.getInt(context, userId + "_measure_interval_2", 2);
        int times4 = PrefsUtil.getInt(context, userId + "_measure_number_2", 5);
        boolean openState4 = PrefsUtil.getBoolean(context, userId + "_measure_function_2");
        if (!TextUtils.isEmpty(measureTime22) && openState4){
            long timeOfDay = DateUtil.parseTimeOfDay(measureTime22);
            long nowTime = System.currentTimeMillis();
            long fullTimeValue = timeOfDay + PressureLevels.levels[intervalIndex4] * (times4 - 1) * 60 * 1000;
            for (int i = 0; i<times4; i++){
                long millis = timeOfDay + PressureLevels.levels[intervalIndex4] * i * 60 * 1000;
                if (millis > nowTime && !PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + millis)){
                    JPushUtils.addLocalNotification(BaseApplication.getContext(), "测量", "您预定的测量时间到了！", millis, 9400L + i);
                    PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + millis, true);
                }
            }

            long nextTimeValue = timeOfDay + 86400000;

            if (nowTime > fullTimeValue){
                for (int i = 0; i<times4; i++){
                    long millis = nextTimeValue + PressureLevels.levels[intervalIndex4] * i * 60 * 1000;
                    if (!PrefsUtil.getBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + millis)){
                        JPushUtils.addLocalNotification(BaseApplication.getContext(), "测量", "您预定的测量时间到了！", millis, 9400L + i);
                        PrefsUtil.putBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + millis, true);
                    }
                }
            }
        }

    }

}
