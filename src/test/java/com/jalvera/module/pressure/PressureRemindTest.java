/*
 * Exercises the manage screen's reminder settings and what happens when a reminder fires.
 * Reminders are set through the screen or seeded as preferences keyed by user 1001 and reminder
 * number. Scheduled notifications are checked through a preference flag stored per notification id
 * and time. Push broadcasts for a shown notification or a connection change are sent by hand. A
 * delivered reminder starts the main activity, which starts the manage screen with an alarmType
 * extra; deliveredPage follows that chain. The alarm dialog appears a second after that screen
 * opens and vibrates while ringing. Its buttons stop the ring and either schedule the next day or
 * snooze.
 */
package com.jalvera.module.pressure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.main.ui.BDKMainActivity;
import com.jalvera.module.pressure.ui.manage.BDKPressureManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static com.jalvera.module.main.TestScreens.signIn;
import static com.jalvera.module.main.TestScreens.text;
import static com.jalvera.module.main.TestScreens.toast;
import static com.jalvera.module.pressure.PressureWebTest.tab;
import static com.jalvera.module.pressure.PressureWebTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminders of the manage screen: set up, scheduled as JPush local notifications, and the alarm and snooze
 * dialogs that a shown reminder brings back through the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PressureRemindTest {
    private static final long MINUTE = 60 * 1000;
    private Backend backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        backend = Backend.start();
        signIn("demo");
        // the alarm sounds play for a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /**
     * setup runs create, start and resume. The idle then runs whatever the screen posted while
     * starting.
     */
    private static BDKPressureManageActivity manage(Intent intent) {
        BDKPressureManageActivity manage = Robolectric.buildActivity(BDKPressureManageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return manage;
    }

    /**
     * A manage screen opened as an alarm: getAlarm true plus the alarm type to ring for.
     */
    private BDKPressureManageActivity alarm(int alarmType) {
        return manage(new Intent(app, BDKPressureManageActivity.class).putExtra("getAlarm", true).putExtra("alarmType", alarmType));
    }

    /** A confirmed first medicine reminder: start, interval index, count. */
    private void medicine1(String start, int interval, int count) {
        PrefsUtil.putBoolean(app, "1001_medicine_open_1", true);
        PrefsUtil.putBoolean(app, "1001_medicine_function_1", true);
        PrefsUtil.putString(app, "1001_remind_time_11", start);
        PrefsUtil.putInt(app, "1001_medicine_interval_1", interval);
        PrefsUtil.putInt(app, "1001_medicine_number_1", count);
    }

    /**
     * For id 9100 and time t, the key is "1001_key_notification_remain_9100_t".
     */
    private boolean scheduled(long id, long time) {
        return PrefsUtil.getBoolean(app, "1001_key_notification_remain_" + id + "_" + time, false);
    }

    /** JPush shows a local notification: the stand-in posts it when its time comes and tells the app. */
    private void jpushShows(int id) {
        // The idle lets the app's receiver run before the test checks what it scheduled or
        // started.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen the app opened last, and the page it handed on to. */
    private Intent deliveredPage() {
        // Each getNextStartedActivity call takes one intent off the queue. This one must be the
        // main screen, and the next, started by the main screen, is returned.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BDKMainActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(BDKMainActivity.class, main).setup();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The alarm dialog that the manage screen shows a second after it opens. */
    private static Dialog dialog(BDKPressureManageActivity manage) {
        // Advances the clock one second so the delayed dialog is shown, then returns the latest
        // dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle(Dialog dialog) {
        return ((TextView) dialog.findViewById(com.jalvera.lib.common.R.id.txt_title)).getText().toString();
    }

    private boolean ringing() {
        // Ringing is judged only by the vibrator.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /**
     * Depth-first in layout order. In the time picker, index 0 is the hour wheel and index 1 the
     * minute wheel.
     */
    private static void collectPickers(View view, List<NumberPicker> pickers) {
        if (view instanceof NumberPicker) pickers.add((NumberPicker) view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectPickers(((ViewGroup) view).getChildAt(i), pickers);
        }
    }

    @Test
    public void reminderIsSetScheduledAndRingsThroughTheMainScreen() throws Exception {
        // the first reminder one minute ahead, on today's clock, still ahead when it is confirmed
        while (DateUtil.parseTimeOfDay(DateUtil.formatTime(System.currentTimeMillis() + MINUTE)) < System.currentTimeMillis() + 10000) {
            Thread.sleep(1000);
        }
        // Recomputed after the wait, with the same rounding to a whole minute.
        long start = DateUtil.parseTimeOfDay(DateUtil.formatTime(System.currentTimeMillis() + MINUTE));

        BDKPressureManageActivity manage = manage(new Intent(app, BDKPressureManageActivity.class));
        tab(manage, 2);
        assertEquals("血压提醒", title(manage, R.id.pressure_manage_title));
        shadowOf(Looper.getMainLooper()).idle();
        // The toggle shows the reminder's settings, which start at 30 minutes and 5 times.
        assertEquals(View.GONE, manage.findViewById(R.id.layout_11).getVisibility());
        manage.findViewById(R.id.tb_11).performClick();
        assertEquals(View.VISIBLE, manage.findViewById(R.id.layout_11).getVisibility());
        assertEquals("30分钟", text(manage, R.id.txt_interval_11));
        assertEquals("5次", text(manage, R.id.txt_number_11));
        // img_back11 raises the interval to 40 minutes and then hides itself. img_pre12 lowers the
        // count to 4.
        manage.findViewById(R.id.img_back11).performClick();
        assertEquals("40分钟", text(manage, R.id.txt_interval_11));
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.img_back11).getVisibility());
        manage.findViewById(R.id.img_pre12).performClick();
        assertEquals("4次", text(manage, R.id.txt_number_11));

        manage.findViewById(R.id.txt_time_11).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collectPickers(picker.getWindow().getDecorView(), wheels);
        // The "HH:mm" text of start sets the hour from its first two characters and the minute
        // from the part after the colon.
        wheels.get(0).setValue(Integer.parseInt(DateUtil.formatTime(start).substring(0, 2)));
        wheels.get(1).setValue(Integer.parseInt(DateUtil.formatTime(start).substring(3)));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DateUtil.formatTime(start), text(manage, R.id.txt_time_11));
        // The last of four reminders 40 minutes apart falls at start + 120 minutes: from 08:00,
        // the tip names 10:00.
        assertEquals("（" + DateUtil.formatHourMinuteChinese(start + 3 * 40 * MINUTE) + "后不再提醒）", text(manage, R.id.txt_tip_11));

        manage.findViewById(R.id.btn_11).performClick();
        assertEquals("设置成功", toast());
        // One flag per reminder, ids 9100 to 9103. For example, 9102 is set at start + 80 minutes.
        for (int i = 0; i < 4; i++) assertTrue(scheduled(9100 + i, start + i * 40 * MINUTE));
        // a confirmed reminder is locked until it is switched off
        manage.findViewById(R.id.img_pre11).performClick();
        assertEquals("请先关闭此提醒，再修改设置", toast());
        assertEquals("40分钟", text(manage, R.id.txt_interval_11));

        // the ring of the medicine reminders
        manage.findViewById(R.id.layout_alarm_1).performClick();
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(com.jalvera.lib.common.R.id.options_ll);
        // The third option picks the medicine tone, which is stored as alarm type 1.
        options.getChildAt(2).performClick();
        assertEquals("服药提示音", text(manage, R.id.txt_alarm_1));
        assertEquals(1, PrefsUtil.getInt(app, "1001_alarm_type_1", 0));

        // its time comes: JPush shows it, the app opens the main screen, which opens the alarm
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        Intent alarm = deliveredPage();
        // The type 11 handed on is what makes the manage screen ring the first medicine reminder.
        assertEquals(11, alarm.getIntExtra("alarmType", 0));
        manage.finish();
        BDKPressureManageActivity alarmed = manage(alarm);
        Dialog dialog = dialog(alarmed);
        assertEquals("您预定的吃药时间到了！", dialogTitle(dialog));
        assertTrue(ringing());
        // The negative button stops the ring and schedules the same four reminders 24 hours later.
        dialog.findViewById(com.jalvera.lib.common.R.id.btn_neg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ringing());
        // taken: tomorrow's run is scheduled
        for (int i = 0; i < 4; i++) assertTrue(scheduled(9100 + i, start + 24 * 60 * MINUTE + i * 40 * MINUTE));

        // switched off, its notifications go
        alarmed.findViewById(R.id.tb_11).performClick();
        assertFalse(scheduled(9100, start));
        assertEquals(View.GONE, alarmed.findViewById(R.id.layout_11).getVisibility());
    }

    @Test
    public void shownReminderSchedulesTomorrowOnlyOnceTodaysLastHasPassed() {
        // today's run (00:00, once) is over: tomorrow's is scheduled, and the alarm opens
        medicine1("00:00", 0, 1);
        jpushShows(9100);
        // Tomorrow's run is scheduled 24 hours after today's 00:00, and the alarm page is still
        // delivered.
        assertTrue(scheduled(9100, DateUtil.parseTimeOfDay("00:00") + 24 * 60 * MINUTE));
        assertEquals(11, deliveredPage().getIntExtra("alarmType", 0));

        // a run that goes on past midnight (23:59, five times ten minutes apart) is not over
        medicine1("23:59", 0, 5);
        jpushShows(9101);
        assertFalse(scheduled(9100, DateUtil.parseTimeOfDay("23:59") + 24 * 60 * MINUTE));
        assertEquals(11, deliveredPage().getIntExtra("alarmType", 0));
    }

    @Test
    public void connectingSchedulesWhatIsLeftOfTodayAndTomorrowWhenTodayIsOver() {
        medicine1("00:00", 0, 1);
        PrefsUtil.putBoolean(app, "1001_measure_open_2", true);
        PrefsUtil.putBoolean(app, "1001_measure_function_2", true);
        PrefsUtil.putString(app, "1001_remind_time_22", "23:59");
        PrefsUtil.putInt(app, "1001_measure_number_2", 1);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.CONNECTION").putExtra("cn.jpush.android.CONNECTION_CHANGE", true));
        shadowOf(Looper.getMainLooper()).idle();
        // Today's passed 00:00 is skipped and tomorrow's is scheduled. The measure reminder gets
        // id 9400 at today's 23:59.
        assertFalse(scheduled(9100, DateUtil.parseTimeOfDay("00:00")));
        assertTrue(scheduled(9100, DateUtil.parseTimeOfDay("00:00") + 24 * 60 * MINUTE));
        assertTrue(scheduled(9400, DateUtil.parseTimeOfDay("23:59")));
    }

    @Test
    public void laterOnTheAlarmWaitsUntilTheRunIsOverAndTheSnoozeAlwaysRemindsAgain() {
        // the run goes on: later adds nothing
        medicine1("23:59", 0, 5);
        Dialog dialog = dialog(alarm(11));
        // btn_pos is the dialog's later button.
        dialog.findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        // Eleven minutes pass and nothing is started, because the run from 23:59 is not over.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the run is over: later reminds again one interval (ten minutes) from now, as a snooze
        medicine1("00:00", 0, 1);
        dialog(alarm(11)).findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        Intent snooze = deliveredPage();
        // A snooze arrives with alarm type 110, not 11.
        assertEquals(110, snooze.getIntExtra("alarmType", 0));

        // the snooze dialog's later always reminds again
        dialog = dialog(manage(snooze));
        assertEquals("您预定的吃药时间到了！", dialogTitle(dialog));
        assertTrue(ringing());
        dialog.findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ringing());
        // The snooze dialog's later leads to another 110 after the next ten minutes.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertEquals(110, deliveredPage().getIntExtra("alarmType", 0));
    }

    @Test
    public void switchingAReminderOffCancelsItsLater() {
        // today's run is over, so later reminds again in ten minutes
        medicine1("00:00", 0, 1);
        BDKPressureManageActivity manage = alarm(11);
        dialog(manage).findViewById(com.jalvera.lib.common.R.id.btn_pos).performClick();
        // switched off before then: nothing opens
        manage.findViewById(R.id.tb_11).performClick();
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
