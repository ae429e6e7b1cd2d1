/*
 * Handles push broadcasts for the blood-pressure module: it counts and stores diagnosis messages,
 * and it re-arms medicine and measurement reminder notifications. Each of the four reminder groups
 * is configured through per-user preference keys: a start time, an index into
 * ReminderIntervalTable.intervals, a reminder count and an on/off flag. When one of a group's
 * notifications arrives, tomorrow's series is scheduled if today's series is over. When the push
 * connection comes up, scheduleReminders arms every remaining slot for today, plus tomorrow's
 * series where today's is over. Both paths write a "_key_notification_remain_" flag for each slot,
 * keyed by notification id and timestamp, and scheduleReminders reads that flag so it does not
 * schedule the same slot twice.
 */
package com.jalvera.module.pressure.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.utils.DimenUtils;
import com.jalvera.lib.common.utils.Logger;
import com.jalvera.lib.common.utils.PrefsUtils;
import com.jalvera.lib.common.utils.TimeUtils;
import com.jalvera.lib.notification.NotificationHelper;
import com.jalvera.module.pressure.ReminderIntervalTable;
import com.jalvera.module.pressure.util.UserSession;

public class PressurePushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action is ignored, and so is any action other than the three listed
        // below.
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.jalvera.lib.notification.action_j_push_message")) {
                // 消息
                int msgType = intent.getIntExtra("extra_msg_type", -1);
                String msgContent = intent.getStringExtra("extra_msg_content");
                // Only message type 6 is acted on; a missing type reads as -1, and every other
                // type is dropped without being stored.
                if (msgType == 6) {// 血压类型诊断消息
                    Logger.debug("PressurePushReceiver", "确认为血压类型诊断消息");
                    // The counter key has the user id appended, so each user keeps a separate
                    // count; the first message turns the default 0 into 1.
                    int count = PrefsUtils.getInt(context, "key_pressure_msg_count" + UserSession.getUserId(context), 0) + 1;
                    PrefsUtils.putInt(context, "key_pressure_msg_count" + UserSession.getUserId(context), count);
                    // 保存消息
                    UserSession.saveMessage(context, msgType, msgContent, "示例诊断信息");
                    // 发送广播
                    Intent intent1 = new Intent();
                    intent1.setAction("com.jalvera.lib.notification.action_pressure_msg_receive");
                    // Setting the package keeps this broadcast inside the app. It carries no
                    // extras, so receivers must read the stored message or the counter themselves.
                    intent1.setPackage(context.getPackageName());
                    context.sendBroadcast(intent1);
                }
            } else if (action.equals("com.jalvera.lib.notification.action_j_push_notification")) {
                // 通知
                int notificationId = intent.getIntExtra("extra_notification_id", -1);
                // A missing id reads as -1, which matches none of the checks below and so does
                // nothing.
                Logger.debug("PressurePushReceiver", "收到极光通知：" + notificationId);
                // Ids 9100 to 9110 belong to medicine group 1 (keys ending in 11). The four range
                // checks are separate ifs, but the ranges do not overlap, so at most one group
                // runs.
                if (notificationId >= 9100L && notificationId <= 9110L) {
                    // 吃药提醒1
                    String userId = UserSession.getUserId(context);
                    String remindTime11 = PrefsUtils.getString(context, userId + "_remind_time_11");
                    // When nothing is stored, the defaults are interval-table index 2 and 5
                    // reminders. The same defaults are used in scheduleReminders.
                    int medicineInterval1 = PrefsUtils.getInt(context, userId + "_medicine_interval_1", 2);
                    int medicineNumber1 = PrefsUtils.getInt(context, userId + "_medicine_number_1", 5);
                    boolean medicineFunction1 = PrefsUtils.getBoolean(context, userId + "_medicine_function_1");
                    // With no stored start time, or with the group switched off, nothing is
                    // scheduled and the refresh and state update below are skipped.
                    if (!TextUtils.isEmpty(remindTime11) && medicineFunction1) {
                        long today = System.currentTimeMillis();
                        long time = TimeUtils.parseTime(remindTime11);
                        // This is the time of today's last reminder: start + interval × (count −
                        // 1) minutes. If the table entry were 30 and the count 5, it would be
                        // start + 30 × 4 × 60000 = start + 7,200,000 ms, two hours after the
                        // first.
                        long realMedicineTime1 = time + ReminderIntervalTable.intervals[medicineInterval1] * (medicineNumber1 - 1) * 60 * 1000;
                        // Tomorrow is armed only once the whole of today's series has passed;
                        // while any of today's slots still lie ahead, this branch schedules
                        // nothing.
                        if (today > realMedicineTime1) {
                            // 今天的提醒已全部过去，安排明天的提醒
                            for (int i = 0; i < medicineNumber1; i++) {
                                // Slot i of tomorrow is one day (86,400,000 ms) after today's slot
                                // i. With a 30-minute entry, slot 1 is start + 86,400,000 +
                                // 1,800,000.
                                long temp = time + 86400000 + ReminderIntervalTable.intervals[medicineInterval1] * i * 60 * 1000;
                                // Each slot gets its own notification id, 9100 + i, so a series of
                                // 5 uses ids 9100 to 9104.
                                NotificationHelper.show(BaseApplication.getInstance(), "吃药", "您预定的吃药时间到了！",
                                        temp, 9100L + i);
                                // This path shows the slot without checking the flag first, but it
                                // sets it. scheduleReminders reads the same key, so a later
                                // reconnect will not arm this slot again.
                                PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + temp, true);
                            }
                        }
                        DimenUtils.refresh(context);
                        // The last argument is the group code, the same number that ends this
                        // group's "_remind_time_" key.
                        UserSession.updateRemindState(context, 10, 11);
                    }
                }
                // Medicine group 2 repeats the logic of group 1, using keys ending in 12 or "_2"
                // and ids 9200 to 9210.
                if (notificationId >= 9200L && notificationId <= 9210L) {
                    // 吃药提醒2
                    String userId = UserSession.getUserId(context);
                    String remindTime12 = PrefsUtils.getString(context, userId + "_remind_time_12");
                    int medicineInterval2 = PrefsUtils.getInt(context, userId + "_medicine_interval_2", 2);
                    int medicineNumber2 = PrefsUtils.getInt(context, userId + "_medicine_number_2", 5);
                    boolean medicineFunction2 = PrefsUtils.getBoolean(context, userId + "_medicine_function_2");
                    if (!TextUtils.isEmpty(remindTime12) && medicineFunction2) {
                        long today = System.currentTimeMillis();
                        long time = TimeUtils.parseTime(remindTime12);
                        long realMedicineTime2 = time + ReminderIntervalTable.intervals[medicineInterval2] * (medicineNumber2 - 1) * 60 * 1000;
                        if (today > realMedicineTime2) {
                            for (int i = 0; i < medicineNumber2; i++) {
                                long temp = time + 86400000 + ReminderIntervalTable.intervals[medicineInterval2] * i * 60 * 1000;
                                NotificationHelper.show(BaseApplication.getInstance(), "吃药", "您预定的吃药时间到了！",
                                        temp, 9200L + i);
                                PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + temp, true);
                            }
                        }
                        DimenUtils.refresh(context);
                        UserSession.updateRemindState(context, 10, 12);
                    }
                }
                // Measurement group 1 follows the same logic, using the "_remind_time_21" and
                // "_measure_…_1" keys and ids 9300 to 9310.
                if (notificationId >= 9300L && notificationId <= 9310L) {
                    // 测量提醒1
                    String userId = UserSession.getUserId(context);
                    String remindTime21 = PrefsUtils.getString(context, userId + "_remind_time_21");
                    int measureInterval1 = PrefsUtils.getInt(context, userId + "_measure_interval_1", 2);
                    int measureNumber1 = PrefsUtils.getInt(context, userId + "_measure_number_1", 5);
                    boolean measureFunction1 = PrefsUtils.getBoolean(context, userId + "_measure_function_1");
                    if (!TextUtils.isEmpty(remindTime21) && measureFunction1) {
                        long today = System.currentTimeMillis();
                        long time = TimeUtils.parseTime(remindTime21);
                        // The variable name says medicine, but here it holds the time of today's
                        // last measurement reminder.
                        long realMedicineTime1 = time + ReminderIntervalTable.intervals[measureInterval1] * (measureNumber1 - 1) * 60 * 1000;
                        if (today > realMedicineTime1) {
                            for (int i = 0; i < measureNumber1; i++) {
                                long temp = time + 86400000 + ReminderIntervalTable.intervals[measureInterval1] * i * 60 * 1000;
                                NotificationHelper.show(BaseApplication.getInstance(), "测量", "您预定的测量时间到了！",
                                        temp, 9300L + i);
                                PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + temp, true);
                            }
                        }
                        DimenUtils.refresh(context);
                        UserSession.updateRemindState(context, 10, 21);
                    }
                }
                // Measurement group 2 follows the same logic, using the "_remind_time_22" and
                // "_measure_…_2" keys and ids 9400 to 9410.
                if (notificationId >= 9400L && notificationId <= 9410L) {
                    // 测量提醒2
                    String userId = UserSession.getUserId(context);
                    String remindTime22 = PrefsUtils.getString(context, userId + "_remind_time_22");
                    int measureInterval2 = PrefsUtils.getInt(context, userId + "_measure_interval_2", 2);
                    int measureNumber2 = PrefsUtils.getInt(context, userId + "_measure_number_2", 5);
                    boolean measureFunction2 = PrefsUtils.getBoolean(context, userId + "_measure_function_2");
                    if (!TextUtils.isEmpty(remindTime22) && measureFunction2) {
                        long today = System.currentTimeMillis();
                        long time = TimeUtils.parseTime(remindTime22);
                        long realMedicineTime2 = time + ReminderIntervalTable.intervals[measureInterval2] * (measureNumber2 - 1) * 60 * 1000;
                        if (today > realMedicineTime2) {
                            for (int i = 0; i < measureNumber2; i++) {
                                long temp = time + 86400000 + ReminderIntervalTable.intervals[measureInterval2] * i * 60 * 1000;
                                NotificationHelper.show(BaseApplication.getInstance(), "测量", "您预定的测量时间到了！",
                                        temp, 9400L + i);
                                PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + temp, true);
                            }
                        }
                        DimenUtils.refresh(context);
                        UserSession.updateRemindState(context, 10, 22);
                    }
                }
                // Id 9111 lies just outside group 1's range. It schedules nothing; it only
                // refreshes and updates the remind state with code 110. Ids 9211, 9311 and 9411
                // below do the same with codes 120, 210 and 220.
                if (notificationId == 9111L) {
                    DimenUtils.refresh(context);
                    UserSession.updateRemindState(context, 10, 110);
                }
                if (notificationId == 9211L) {
                    DimenUtils.refresh(context);
                    UserSession.updateRemindState(context, 10, 120);
                }
                if (notificationId == 9311L) {
                    DimenUtils.refresh(context);
                    UserSession.updateRemindState(context, 10, 210);
                }
                if (notificationId == 9411L) {
                    DimenUtils.refresh(context);
                    UserSession.updateRemindState(context, 10, 220);
                }
            } else if (action.equals("com.jalvera.lib.notification.action_j_push_connected")) {
                // 极光推送连接成功
                scheduleReminders(context);
            }
        }
    }

    /**
     * Runs when the push connection succeeds, and works through all four groups in the same order
     * and with the same keys as onReceive. For each enabled group with a start time, it first arms
     * today's slots that are still in the future. Then, if today's last slot has passed, it arms
     * all of tomorrow's slots. Unlike onReceive, it skips every slot whose flag is already set, so
     * repeated connections do not stack duplicate notifications. It does not call
     * DimenUtils.refresh or UserSession.updateRemindState.
     */
    private void scheduleReminders(Context context) {
        // The user id is read once and used as a prefix on every preference key, so only the
        // current user's settings and flags are consulted.
        String userId = UserSession.getUserId(context);
        // 吃药提醒1
        String remindTime11 = PrefsUtils.getString(context, userId + "_remind_time_11");
        int medicineInterval1 = PrefsUtils.getInt(context, userId + "_medicine_interval_1", 2);
        int medicineNumber1 = PrefsUtils.getInt(context, userId + "_medicine_number_1", 5);
        boolean medicineFunction1 = PrefsUtils.getBoolean(context, userId + "_medicine_function_1");
        if (!TextUtils.isEmpty(remindTime11) && medicineFunction1) {
            long time = TimeUtils.parseTime(remindTime11);
            long today = System.currentTimeMillis();
            // The time of today's last slot, computed as in onReceive; it decides below whether
            // tomorrow's series is armed.
            long realMedicineTime1 = time + ReminderIntervalTable.intervals[medicineInterval1] * (medicineNumber1 - 1) * 60 * 1000;
            // 安排今天尚未到时的提醒
            for (int i = 0; i < medicineNumber1; i++) {
                // Today's slot i: start plus i intervals, in minutes converted to milliseconds.
                // Slot 0 is the start time itself.
                long temp = time + ReminderIntervalTable.intervals[medicineInterval1] * i * 60 * 1000;
                // A slot is armed only if it is still ahead of now and has not been flagged. Past
                // slots are skipped, so a connection at midday arms only the afternoon slots.
                if (temp > today && !PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + temp)) {
                    NotificationHelper.show(BaseApplication.getInstance(), "吃药", "您预定的吃药时间到了！",
                            temp, 9100L + i);
                    // The flag key combines id and timestamp, so the same id on a different day is
                    // a separate entry and gets scheduled afresh.
                    PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + temp, true);
                }
            }
            // 今天的提醒已全部过去，安排明天的提醒
            if (today > realMedicineTime1) {
                // Reached only once every slot today has passed; while today's series is still
                // running, tomorrow's series is not armed here.
                for (int i = 0; i < medicineNumber1; i++) {
                    long temp = time + 86400000 + ReminderIntervalTable.intervals[medicineInterval1] * i * 60 * 1000;
                    // The flag may already be set by the notification path in onReceive, in which
                    // case this slot is skipped.
                    if (!PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + temp)) {
                        NotificationHelper.show(BaseApplication.getInstance(), "吃药", "您预定的吃药时间到了！",
                                temp, 9100L + i);
                        PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9100L + i) + "_" + temp, true);
                    }
                }
            }
        }
        // 吃药提醒2
        String remindTime12 = PrefsUtils.getString(context, userId + "_remind_time_12");
        // Medicine group 2 repeats group 1's steps, using the "_12" and "_2" keys and ids starting
        // at 9200.
        int medicineInterval2 = PrefsUtils.getInt(context, userId + "_medicine_interval_2", 2);
        int medicineNumber2 = PrefsUtils.getInt(context, userId + "_medicine_number_2", 5);
        boolean medicineFunction2 = PrefsUtils.getBoolean(context, userId + "_medicine_function_2");
        if (!TextUtils.isEmpty(remindTime12) && medicineFunction2) {
            long time = TimeUtils.parseTime(remindTime12);
            long today = System.currentTimeMillis();
            long realMedicineTime2 = time + ReminderIntervalTable.intervals[medicineInterval2] * (medicineNumber2 - 1) * 60 * 1000;
            for (int i = 0; i < medicineNumber2; i++) {
                long temp = time + ReminderIntervalTable.intervals[medicineInterval2] * i * 60 * 1000;
                // The same future-and-not-flagged test as group 1, applied to ids 9200 + i.
                if (temp > today && !PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + temp)) {
                    NotificationHelper.show(BaseApplication.getInstance(), "吃药", "您预定的吃药时间到了！",
                            temp, 9200L + i);
                    PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + temp, true);
                }
            }
            // Tomorrow's slots for this group, armed only once today's last one has passed.
            if (today > realMedicineTime2) {
                for (int i = 0; i < medicineNumber2; i++) {
                    long temp = time + 86400000 + ReminderIntervalTable.intervals[medicineInterval2] * i * 60 * 1000;
                    if (!PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + temp)) {
                        NotificationHelper.show(BaseApplication.getInstance(), "吃药", "您预定的吃药时间到了！",
                                temp, 9200L + i);
                        PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9200L + i) + "_" + temp, true);
                    }
                }
            }
        }

        // 测量提醒1
        String remindTime21 = PrefsUtils.getString(context, userId + "_remind_time_21");
        // Measurement group 1 repeats the same steps, using the "_21" and "_measure_…_1" keys and
        // ids starting at 9300; its notifications use the measurement text rather than the
        // medicine text.
        int measureInterval1 = PrefsUtils.getInt(context, userId + "_measure_interval_1", 2);
        int measureNumber1 = PrefsUtils.getInt(context, userId + "_measure_number_1", 5);
        boolean measureFunction1 = PrefsUtils.getBoolean(context, userId + "_measure_function_1");
        if (!TextUtils.isEmpty(remindTime21) && measureFunction1) {
            long time = TimeUtils.parseTime(remindTime21);
            long today = System.currentTimeMillis();
            long realMedicineTime1 = time + ReminderIntervalTable.intervals[measureInterval1] * (measureNumber1 - 1) * 60 * 1000;
            for (int i = 0; i < measureNumber1; i++) {
                long temp = time + ReminderIntervalTable.intervals[measureInterval1] * i * 60 * 1000;
                // Only future, unflagged measurement slots for today are armed.
                if (temp > today && !PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + temp)) {
                    NotificationHelper.show(BaseApplication.getInstance(), "测量", "您预定的测量时间到了！",
                            temp, 9300L + i);
                    PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + temp, true);
                }
            }
            // Tomorrow's measurement slots, armed only once today's series is finished.
            if (today > realMedicineTime1) {
                for (int i = 0; i < measureNumber1; i++) {
                    long temp = time + 86400000 + ReminderIntervalTable.intervals[measureInterval1] * i * 60 * 1000;
                    if (!PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + temp)) {
                        NotificationHelper.show(BaseApplication.getInstance(), "测量", "您预定的测量时间到了！",
                                temp, 9300L + i);
                        PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9300L + i) + "_" + temp, true);
                    }
                }
            }
        }
        // 测量提醒2
        String remindTime22 = PrefsUtils.getString(context, userId + "_remind_time_22");
        // Measurement group 2 is the last group, using the "_22" and "_measure_…_2" keys and ids
        // starting at 9400.
        int measureInterval2 = PrefsUtils.getInt(context, userId + "_measure_interval_2", 2);
        int measureNumber2 = PrefsUtils.getInt(context, userId + "_measure_number_2", 5);
        boolean measureFunction2 = PrefsUtils.getBoolean(context, userId + "_measure_function_2");
        if (!TextUtils.isEmpty(remindTime22) && measureFunction2) {
            long time = TimeUtils.parseTime(remindTime22);
            long today = System.currentTimeMillis();
            long realMedicineTime2 = time + ReminderIntervalTable.intervals[measureInterval2] * (measureNumber2 - 1) * 60 * 1000;
            for (int i = 0; i < measureNumber2; i++) {
                long temp = time + ReminderIntervalTable.intervals[measureInterval2] * i * 60 * 1000;
                // Today's future, unflagged slots for this group are armed first.
                if (temp > today && !PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + temp)) {
                    NotificationHelper.show(BaseApplication.getInstance(), "测量", "您预定的测量时间到了！",
                            temp, 9400L + i);
                    PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + temp, true);
                }
            }
            // Tomorrow's series for the last group follows the same rule as the other three
            // groups.
            if (today > realMedicineTime2) {
                for (int i = 0; i < measureNumber2; i++) {
                    long temp = time + 86400000 + ReminderIntervalTable.intervals[measureInterval2] * i * 60 * 1000;
                    // As in every group, the flag check stops a repeat connection from scheduling
                    // tomorrow's slot twice.
                    if (!PrefsUtils.getBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + temp)) {
                        NotificationHelper.show(BaseApplication.getInstance(), "测量", "您预定的测量时间到了！",
                                temp, 9400L + i);
                        PrefsUtils.putBoolean(context, userId + "_key_notification_remain_" + (9400L + i) + "_" + temp, true);
                    }
                }
            }
        }
    }
}
