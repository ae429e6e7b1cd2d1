/*
 * Manages four reminder slots on one settings screen: two for taking medicine (codes 11 and 12)
 * and two for measuring blood pressure (codes 21 and 22), each with a start time, an interval
 * picked from PressureLevels.levels and a repeat count. Every setting is stored through PrefsUtil
 * under keys prefixed with the user id, loaded by loadSettings once the views are bound, and
 * rewritten by the click handlers as soon as a value changes. A slot's set button turns those
 * values into JPush local notifications with ids 9100+i, 9200+i, 9300+i or 9400+i, then locks
 * editing until the slot's toggle is switched off, which cancels them, and on again. The public
 * showRemindDialog and showSnoozeDialog ring, vibrate and ask whether the task is done or should
 * come back later, booking either the next day's series or one snooze notification. Ringing stops
 * when such a dialog is dismissed or the fragment stops.
 */
package com.jalvera.module.pressure.ui.manage;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.push.JPushUtils;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.widget.BottomDialog;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.lib.common.widget.ToggleButton.ToggleButton;
import com.jalvera.module.pressure.PressureLevels;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

/**
 * Description: 血压提醒 的fragment
 */
public class BDKPressureManageRemindFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Mirror the four toggles in slot order 11, 12, 21, 22 and are persisted under
     * "_medicine_open_N" and "_measure_open_N"; an open slot shows its settings layout and a
     * closed one hides it.
     */
    private boolean medicineOpen1;
    private boolean medicineOpen2;
    private boolean measureOpen1;
    private boolean measureOpen2;

    /**
     * True while a slot's time, interval, count and set button may be used; every onClick branch
     * except the two alarm rows shows the cancel-current-setting toast and returns when its flag
     * is false. enableRemind clears the flag after scheduling, and only loadSettings (when no
     * schedule is recorded) and setRemindOpen with open true set it again, so the values cannot
     * change under an active schedule.
     */
    private boolean medicineEnabled1;
    private boolean medicineEnabled2;
    private boolean measureEnabled1;
    private boolean measureEnabled2;

    /**
     * Containers holding each slot's settings; VISIBLE while the slot is open, GONE while it is
     * closed.
     */
    private LinearLayout medicineLayout1;
    private LinearLayout medicineLayout2;
    private LinearLayout measureLayout1;
    private LinearLayout measureLayout2;

    /**
     * Start times as strings produced by DateUtil.formatTime and read back through
     * DateUtil.parseTimeOfDay; they stay null for a slot that was closed when loadSettings ran,
     * until refreshRemindItem fills them.
     */
    private String medicineRemindTime1;
    private String medicineRemindTime2;
    private String measureRemindTime1;
    private String measureRemindTime2;


    /**
     * Indexes into PressureLevels.levels, whose entries are used as minutes (every use multiplies
     * them by 60*1000); the click handlers keep them between 0 and levels.length - 1, and a
     * missing preference gives 2.
     */
    private int medicineIntervalIndex1;
    private int medicineIntervalIndex2;
    private int measureIntervalIndex1;
    private int measureIntervalIndex2;

    /**
     * Number of reminders in a series, kept between 1 and 10 by the click handlers, default 5; a
     * count of n gives the times start, start + interval, up to start + (n - 1) × interval.
     */
    private int medicineCount1Value;
    private int medicineCount2Value;
    private int measureCount1Value;
    private int measureCount2Value;

    /**
     * Switches of the four slots; their callbacks go to setRemindOpen, and loadSettings sets them
     * on or off from the stored open flags.
     */
    private ToggleButton medicineToggle1;
    private ToggleButton medicineToggle2;
    private ToggleButton measureToggle1;
    private ToggleButton measureToggle2;

    /**
     * Clickable labels showing the start times; a tap on an unlocked slot opens the hour-minute
     * picker for that slot.
     */
    private TextView medicineTime1;
    private TextView medicineTime2;
    private TextView measureTime1;
    private TextView measureTime2;

    private TextView medicineInterval1;
    private TextView medicineInterval2;
    private TextView measureInterval1;
    private TextView measureInterval2;

    /**
     * Count labels, showing the value followed by the unit string.
     */
    private TextView medicineCount1;
    private TextView medicineCount2;
    private TextView measureCount1;
    private TextView measureCount2;

    /**
     * Show, in parentheses, the time of the last reminder of each series as computed by
     * updateTipText.
     */
    private TextView medicineTip1;
    private TextView medicineTip2;
    private TextView measureTip1;
    private TextView measureTip2;

    /**
     * Two arrow pairs per slot: the first pair steps the interval index, the second steps the
     * count; updateIntervalCountArrows hides an arrow when its value sits at a bound.
     */
    private ImageView medicineIntervalDecrease1;
    private ImageView medicineIntervalIncrease1;
    private ImageView medicineCountDecrease1;
    private ImageView medicineCountIncrease1;

    private ImageView medicineIntervalDecrease2;
    private ImageView medicineIntervalIncrease2;
    private ImageView medicineCountDecrease2;
    private ImageView medicineCountIncrease2;

    private ImageView measureIntervalDecrease1;
    private ImageView measureIntervalIncrease1;
    private ImageView measureCountDecrease1;
    private ImageView measureCountIncrease1;

    private ImageView measureIntervalDecrease2;
    private ImageView measureIntervalIncrease2;
    private ImageView measureCountDecrease2;
    private ImageView measureCountIncrease2;

    /**
     * Set buttons: the primary selector background marks an editable slot and the grey shape a
     * slot that is already scheduled or closed.
     */
    private Button medicineButton1;
    private Button medicineButton2;
    private Button measureButton1;
    private Button measureButton2;

    /**
     * The vibrator is fetched on the first ring and reused; the two players belong to the medicine
     * and measurement sound groups, so one group's sound can be replaced without touching the
     * other.
     */
    private Vibrator vibrator;
    private MediaPlayer medicineRingPlayer;
    private MediaPlayer measureRingPlayer;

    /**
     * Labels for the chosen sound of each group, written by loadSettings and showRingChooser from
     * the "_alarm_type_1" and "_alarm_type_2" values.
     */
    private TextView medicineAlarmText;
    private TextView measureAlarmText;

    /**
     * User id from PressureNavigator, prepended to every preference key so each user keeps
     * separate settings and notification flags.
     */
    private String userKeyPrefix;

    /**
     * Inflates the layout and binds all views; the key prefix is set before initViews and before
     * any preference is read, while the values themselves are loaded later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化布局
        View view = inflater.inflate(R.layout.bdk_pressure_manage_remind_fragment, container, false);
        userKeyPrefix = PressureNavigator.getUserId(activity);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field that loadSettings writes to is already
        // bound when it starts.
        loadSettings();
    }

    /**
     * Looks up every view by id and registers this fragment as the click listener; the id suffixes
     * 11, 12, 21 and 22 name the slot, with a first digit of 1 for medicine and 2 for measurement.
     */
    private void initViews(View view) {
        medicineLayout1 = (LinearLayout) view.findViewById(R.id.layout_11);
        medicineLayout2 = (LinearLayout) view.findViewById(R.id.layout_12);
        measureLayout1 = (LinearLayout) view.findViewById(R.id.layout_21);
        measureLayout2 = (LinearLayout) view.findViewById(R.id.layout_22);

        medicineTip1 = (TextView) view.findViewById(R.id.txt_tip_11);
        medicineTip2 = (TextView) view.findViewById(R.id.txt_tip_12);
        measureTip1 = (TextView) view.findViewById(R.id.txt_tip_21);
        measureTip2 = (TextView) view.findViewById(R.id.txt_tip_22);

        medicineTime1 = (TextView) view.findViewById(R.id.txt_time_11);
        medicineTime1.setOnClickListener(this);
        medicineTime2 = (TextView) view.findViewById(R.id.txt_time_12);
        medicineTime2.setOnClickListener(this);
        measureTime1 = (TextView) view.findViewById(R.id.txt_time_21);
        measureTime1.setOnClickListener(this);
        measureTime2 = (TextView) view.findViewById(R.id.txt_time_22);
        measureTime2.setOnClickListener(this);

        medicineInterval1 = (TextView) view.findViewById(R.id.txt_interval_11);
        medicineInterval2 = (TextView) view.findViewById(R.id.txt_interval_12);
        measureInterval1 = (TextView) view.findViewById(R.id.txt_interval_21);
        measureInterval2 = (TextView) view.findViewById(R.id.txt_interval_22);

        medicineCount1 = (TextView) view.findViewById(R.id.txt_number_11);
        medicineCount2 = (TextView) view.findViewById(R.id.txt_number_12);
        measureCount1 = (TextView) view.findViewById(R.id.txt_number_21);
        measureCount2 = (TextView) view.findViewById(R.id.txt_number_22);

        // Arrow ids follow their own numbering: img_pre/img_back 11 and 12 are slot 11's interval
        // and count, 13 and 14 slot 12's, 21 and 22 slot 21's, 23 and 24 slot 22's; onClick relies
        // on the same mapping.
        medicineIntervalDecrease1 = (ImageView) view.findViewById(R.id.img_pre11);
        medicineIntervalDecrease1.setOnClickListener(this);
        medicineIntervalIncrease1 = (ImageView) view.findViewById(R.id.img_back11);
        medicineIntervalIncrease1.setOnClickListener(this);
        medicineCountDecrease1 = (ImageView) view.findViewById(R.id.img_pre12);
        medicineCountDecrease1.setOnClickListener(this);
        medicineCountIncrease1 = (ImageView) view.findViewById(R.id.img_back12);
        medicineCountIncrease1.setOnClickListener(this);

        medicineIntervalDecrease2 = (ImageView) view.findViewById(R.id.img_pre13);
        medicineIntervalDecrease2.setOnClickListener(this);
        medicineIntervalIncrease2 = (ImageView) view.findViewById(R.id.img_back13);
        medicineIntervalIncrease2.setOnClickListener(this);
        medicineCountDecrease2 = (ImageView) view.findViewById(R.id.img_pre14);
        medicineCountDecrease2.setOnClickListener(this);
        medicineCountIncrease2 = (ImageView) view.findViewById(R.id.img_back14);
        medicineCountIncrease2.setOnClickListener(this);

        measureIntervalDecrease1 = (ImageView) view.findViewById(R.id.img_pre21);
        measureIntervalDecrease1.setOnClickListener(this);
        measureIntervalIncrease1 = (ImageView) view.findViewById(R.id.img_back21);
        measureIntervalIncrease1.setOnClickListener(this);
        measureCountDecrease1 = (ImageView) view.findViewById(R.id.img_pre22);
        measureCountDecrease1.setOnClickListener(this);
        measureCountIncrease1 = (ImageView) view.findViewById(R.id.img_back22);
        measureCountIncrease1.setOnClickListener(this);

        measureIntervalDecrease2 = (ImageView) view.findViewById(R.id.img_pre23);
        measureIntervalDecrease2.setOnClickListener(this);
        measureIntervalIncrease2 = (ImageView) view.findViewById(R.id.img_back23);
        measureIntervalIncrease2.setOnClickListener(this);
        measureCountDecrease2 = (ImageView) view.findViewById(R.id.img_pre24);
        measureCountDecrease2.setOnClickListener(this);
        measureCountIncrease2 = (ImageView) view.findViewById(R.id.img_back24);
        measureCountIncrease2.setOnClickListener(this);

        // Each toggle reports its new state to setRemindOpen with its slot code, which stores the
        // open flag and either fills or cancels the slot.
        medicineToggle1 = (ToggleButton) view.findViewById(R.id.tb_11);
        medicineToggle1.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                setRemindOpen(11, on);
            }
        });
        medicineToggle2 = (ToggleButton) view.findViewById(R.id.tb_12);
        medicineToggle2.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                setRemindOpen(12, on);
            }
        });
        measureToggle1 = (ToggleButton) view.findViewById(R.id.tb_21);
        measureToggle1.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                setRemindOpen(21, on);
            }
        });
        measureToggle2 = (ToggleButton) view.findViewById(R.id.tb_22);
        measureToggle2.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                setRemindOpen(22, on);
            }
        });

        // Set buttons go through onClick to enableRemind, guarded there by the slot's enabled
        // flag.
        medicineButton1 = (Button) view.findViewById(R.id.btn_11);
        medicineButton1.setOnClickListener(this);
        medicineButton2 = (Button) view.findViewById(R.id.btn_12);
        medicineButton2.setOnClickListener(this);
        measureButton1 = (Button) view.findViewById(R.id.btn_21);
        measureButton1.setOnClickListener(this);
        measureButton2 = (Button) view.findViewById(R.id.btn_22);
        measureButton2.setOnClickListener(this);

        medicineAlarmText = (TextView) view.findViewById(R.id.txt_alarm_1);
        measureAlarmText = (TextView) view.findViewById(R.id.txt_alarm_2);

        // The two alarm rows open the sound chooser for group 1 (medicine) and group 2
        // (measurement); they are kept as locals because nothing else uses them.
        View alarm1 = view.findViewById(R.id.layout_alarm_1);
        alarm1.setOnClickListener(this);
        View alarm2 = view.findViewById(R.id.layout_alarm_2);
        alarm2.setOnClickListener(this);
    }

    /**
     * Restores the screen from preferences in slot order. For each open slot it reads start time,
     * interval index and count, stores a fallback start time if needed, fills labels, arrows and
     * tip, and picks the locked or editable state from the function flag; a closed slot only gets
     * its toggle off and its layout hidden.
     */
    private void loadSettings() {
        medicineOpen1 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_medicine_open_1", false);
        medicineOpen2 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_medicine_open_2", false);
        measureOpen1 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_measure_open_1", false);
        measureOpen2 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_measure_open_2", false);

        // Function flags become true in enableRemind once notifications are booked and false again
        // when the slot is closed; here they decide whether an open slot starts locked.
        boolean medicineFunction1 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_medicine_function_1", false);
        boolean medicineFunction2 = PrefsUtil.getBoolean(activity,  userKeyPrefix +"_medicine_function_2", false);
        boolean measureFunction1 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_measure_function_1", false);
        boolean measureFunction2 = PrefsUtil.getBoolean(activity, userKeyPrefix + "_measure_function_2", false);

        // Sound choice per group: 0 shows the default ring label, any other value the group's own
        // tip sound, matching the resource choice startRinging makes.
        int alarmType1 = PrefsUtil.getInt(activity, userKeyPrefix + "_alarm_type_1", 0);
        int alarmType2 = PrefsUtil.getInt(activity, userKeyPrefix + "_alarm_type_2", 0);

        medicineAlarmText.setText(alarmType1 == 0 ? activity.getString(R.string.bp_manage_remind_default_ring) :
                activity.getString(R.string.bp_manage_remind_tip_eat_medicine));
        measureAlarmText.setText(alarmType2 == 0 ? activity.getString(R.string.bp_manage_remind_default_ring) :
                activity.getString(R.string.bp_manage_remind_tip_measure));


        // Missing keys give interval index 2 and count 5, the same defaults refreshRemindItem
        // uses.
        if (medicineOpen1) {
            // 服药服药提醒1
            medicineRemindTime1 = PrefsUtil.getStringOrNull(activity, userKeyPrefix+"_remind_time_11");
            medicineIntervalIndex1 = PrefsUtil.getInt(activity, userKeyPrefix + "_medicine_interval_1", 2);
            medicineCount1Value = PrefsUtil.getInt(activity, userKeyPrefix + "_medicine_number_1", 5);
            // TextUtils.isEmpty is true for both null and an empty string, so an open slot without
            // a stored time gets the current time, saved at once so later reads and parseTimeOfDay
            // see the same string.
            if (TextUtils.isEmpty(medicineRemindTime1)) {
                medicineRemindTime1 = DateUtil.formatTime(System.currentTimeMillis());
                PrefsUtil.putString(activity, userKeyPrefix + "_remind_time_11", medicineRemindTime1);
            }
            medicineTime1.setText(medicineRemindTime1);
            // Shows the interval as the level value followed by the minute unit.
            medicineInterval1.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex1]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            medicineCount1.setText(String.valueOf(medicineCount1Value + activity.getString(R.string.bp_manage_remind_c)));
            medicineToggle1.setToggleOn();
            medicineLayout1.setVisibility(View.VISIBLE);
            // Arrows and tip read the fields assigned just above, so these calls must come after
            // them.
            updateIntervalCountArrows(11);
            updateTipText(11);
            // A recorded schedule opens the slot locked with a grey button; otherwise it is
            // editable with the primary background.
            if (medicineFunction1) {
                medicineEnabled1 = false;
                medicineButton1.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
            } else {
                medicineEnabled1 = true;
                medicineButton1.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
            }
        } else {
            // For a closed slot the time, interval and count fields stay at their Java defaults
            // (null, 0, 0) until setRemindOpen reopens it through refreshRemindItem.
            medicineToggle1.setToggleOff();
            medicineLayout1.setVisibility(View.GONE);
        }
        // Slot 12 repeats the steps of slot 11 with keys ending in _2 and "_remind_time_12".
        if (medicineOpen2) {
            // 服药提醒2
            medicineRemindTime2 = PrefsUtil.getStringOrNull(activity, userKeyPrefix + "_remind_time_12");
            medicineIntervalIndex2 = PrefsUtil.getInt(activity, userKeyPrefix+"_medicine_interval_2", 2);
            medicineCount2Value = PrefsUtil.getInt(activity, userKeyPrefix+"_medicine_number_2", 5);
            if (TextUtils.isEmpty(medicineRemindTime2)) {
                medicineRemindTime2 = DateUtil.formatTime(System.currentTimeMillis());
                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_12", medicineRemindTime2);
            }
            medicineTime2.setText(medicineRemindTime2);
            medicineInterval2.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex2]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            medicineCount2.setText(String.valueOf(medicineCount2Value + activity.getString(R.string.bp_manage_remind_c)));
            medicineToggle2.setToggleOn();
            medicineLayout2.setVisibility(View.VISIBLE);
            updateIntervalCountArrows(12);
            updateTipText(12);
            if (medicineFunction2) {
                medicineEnabled2 = false;
                medicineButton2.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
            } else {
                medicineEnabled2 = true;
                medicineButton2.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
            }
        } else {
            medicineToggle2.setToggleOff();
            medicineLayout2.setVisibility(View.GONE);
        }

        // Measurement slot 21 uses the _measure_ keys and "_remind_time_21" but otherwise follows
        // slot 11.
        if (measureOpen1) {
            // 量血压提醒1
            measureRemindTime1 = PrefsUtil.getStringOrNull(activity, userKeyPrefix + "_remind_time_21");
            measureIntervalIndex1 = PrefsUtil.getInt(activity, userKeyPrefix + "_measure_interval_1", 2);
            measureCount1Value = PrefsUtil.getInt(activity, userKeyPrefix+"_measure_number_1", 5);
            if (TextUtils.isEmpty(measureRemindTime1)) {
                measureRemindTime1 = DateUtil.formatTime(System.currentTimeMillis());
                PrefsUtil.putString(activity, userKeyPrefix + "_remind_time_21", measureRemindTime1);
            }
            measureTime1.setText(measureRemindTime1);
            measureInterval1.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex1]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            measureCount1.setText(String.valueOf(measureCount1Value + activity.getString(R.string.bp_manage_remind_c)));
            measureToggle1.setToggleOn();
            measureLayout1.setVisibility(View.VISIBLE);
            updateIntervalCountArrows(21);
            updateTipText(21);
            if (measureFunction1) {
                measureEnabled1 = false;
                measureButton1.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
            } else {
                measureEnabled1 = true;
                measureButton1.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
            }
        } else {
            measureToggle1.setToggleOff();
            measureLayout1.setVisibility(View.GONE);
        }
        // Slot 22 follows the same steps with "_measure_…_2" keys and "_remind_time_22".
        if (measureOpen2) {
            // 量血压提醒2
            measureRemindTime2 = PrefsUtil.getStringOrNull(activity, userKeyPrefix + "_remind_time_22");
            measureIntervalIndex2 = PrefsUtil.getInt(activity, userKeyPrefix + "_measure_interval_2", 2);
            measureCount2Value = PrefsUtil.getInt(activity, userKeyPrefix+"_measure_number_2", 5);
            if (TextUtils.isEmpty(measureRemindTime2)) {
                measureRemindTime2 = DateUtil.formatTime(System.currentTimeMillis());
                PrefsUtil.putString(activity, userKeyPrefix + "_remind_time_22", measureRemindTime2);
            }
            measureTime2.setText(measureRemindTime2);
            measureInterval2.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex2]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            measureCount2.setText(String.valueOf(measureCount2Value + activity.getString(R.string.bp_manage_remind_c)));
            measureToggle2.setToggleOn();
            measureLayout2.setVisibility(View.VISIBLE);
            updateIntervalCountArrows(22);
            updateTipText(22);
            if (measureFunction2) {
                measureEnabled2 = false;
                measureButton2.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
            } else {
                measureEnabled2 = true;
                measureButton2.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
            }
        } else {
            measureToggle2.setToggleOff();
            measureLayout2.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on view id. Every branch except the two alarm rows first checks its slot's
     * enabled flag and shows the cancel-current-setting toast instead of acting when it is false.
     * Edit branches change one field, clamp it, rewrite its label, persist it, then refresh tip
     * and arrows; nothing is rescheduled here, because only the set button books notifications.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_time_11) {
            if(!medicineEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Opens the picker for slot 11; the chosen time is stored, but notifications are
            // booked from it only when the set button is pressed.
            showTimePicker(11);
        } else if (v.getId() == R.id.txt_time_12) {
            if(!medicineEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            showTimePicker(12);
        }  else if (v.getId() == R.id.txt_time_21) {
            if(!measureEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            showTimePicker(21);
        } else if (v.getId() == R.id.txt_time_22) {
            if(!measureEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            showTimePicker(22);
        } else if (v.getId() == R.id.img_pre11) {
            // 间隔减1
            if(!medicineEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Decrement stops at index 0: a press at 0 keeps 0 and still rewrites the same label
            // and value. The new index is persisted immediately and the tip shows the shifted last
            // time.
            if (medicineIntervalIndex1 > 0) medicineIntervalIndex1--;
            medicineInterval1.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex1]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_interval_1", medicineIntervalIndex1);
            updateTipText(11);
            updateIntervalCountArrows(11);
        } else if (v.getId() == R.id.img_back11) {
            // 间隔加1
            if(!medicineEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Increment stops at the last index of PressureLevels.levels, so the array reads that
            // follow stay in bounds for values set here.
            if (medicineIntervalIndex1 < PressureLevels.levels.length-1) medicineIntervalIndex1++;
            medicineInterval1.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex1]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_interval_1", medicineIntervalIndex1);
            updateTipText(11);
            updateIntervalCountArrows(11);
        } else if (v.getId() == R.id.img_pre12) {
            // 数量减少
            if(!medicineEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Count never drops below 1; with count 1 the tip shows the start time itself because
            // interval × (1 - 1) adds nothing.
            if(medicineCount1Value > 1) medicineCount1Value--;
            medicineCount1.setText(String.valueOf(medicineCount1Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_number_1", medicineCount1Value);
            updateTipText(11);
            updateIntervalCountArrows(11);
        } else if (v.getId() == R.id.img_back12) {
            // 数量加1
            if(!medicineEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Count stops at 10, which keeps booked ids within base+0 to base+9, inside the range
            // cancelNotifications clears.
            if(medicineCount1Value < 10) medicineCount1Value++;
            medicineCount1.setText(String.valueOf(medicineCount1Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_number_1", medicineCount1Value);
            updateTipText(11);
            updateIntervalCountArrows(11);
        } else if (v.getId() == R.id.img_pre13) {
            // 间隔减1
            if(!medicineEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Slot 12 interval, same bounds as slot 11, stored under "_medicine_interval_2".
            if(medicineIntervalIndex2 > 0) medicineIntervalIndex2--;
            medicineInterval2.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex2]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_interval_2", medicineIntervalIndex2);
            updateTipText(12);
            updateIntervalCountArrows(12);
        } else if (v.getId() == R.id.img_back13) {
            // 间隔加1
            if(!medicineEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            if(medicineIntervalIndex2 < PressureLevels.levels.length-1) medicineIntervalIndex2++;
            medicineInterval2.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex2]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_interval_2", medicineIntervalIndex2);
            updateTipText(12);
            updateIntervalCountArrows(12);
        } else if (v.getId() == R.id.img_pre14) {
            // 数量减少
            if(!medicineEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Slot 12 count, same 1 to 10 range, stored under "_medicine_number_2".
            if(medicineCount2Value > 1) medicineCount2Value--;
            medicineCount2.setText(String.valueOf(medicineCount2Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_number_2", medicineCount2Value);
            updateTipText(12);
            updateIntervalCountArrows(12);
        } else if (v.getId() == R.id.img_back14) {
            // 数量加1
            if(!medicineEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            if(medicineCount2Value < 10) medicineCount2Value++;
            medicineCount2.setText(String.valueOf(medicineCount2Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_medicine_number_2", medicineCount2Value);
            updateTipText(12);
            updateIntervalCountArrows(12);
        } else if (v.getId() == R.id.img_pre21) {
            // 间隔减1
            if(!measureEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Measurement slot 21 interval, stored under "_measure_interval_1", with the same
            // index bounds.
            if(measureIntervalIndex1 > 0) measureIntervalIndex1--;
            measureInterval1.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex1]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_interval_1", measureIntervalIndex1);
            updateTipText(21);
            updateIntervalCountArrows(21);
        } else if (v.getId() == R.id.img_back21) {
            // 间隔加1
            if(!measureEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            if(measureIntervalIndex1 < PressureLevels.levels.length-1) measureIntervalIndex1++;
            measureInterval1.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex1]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_interval_1", measureIntervalIndex1);
            updateTipText(21);
            updateIntervalCountArrows(21);
        } else if (v.getId() == R.id.img_pre22) {
            // 数量减少
            if(!measureEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Measurement slot 21 count, stored under "_measure_number_1", with the same 1 to 10
            // range.
            if(measureCount1Value > 1) measureCount1Value--;
            measureCount1.setText(String.valueOf(measureCount1Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_number_1", measureCount1Value);
            updateTipText(21);
            updateIntervalCountArrows(21);
        } else if (v.getId() == R.id.img_back22) {
            // 数量加1
            if(!measureEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            if(measureCount1Value < 10) measureCount1Value++;
            measureCount1.setText(String.valueOf(measureCount1Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_number_1", measureCount1Value);
            updateTipText(21);
            updateIntervalCountArrows(21);
        } else if (v.getId() == R.id.img_pre23) {
            // 间隔减1
            if(!measureEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Slot 22 interval, stored under "_measure_interval_2".
            if(measureIntervalIndex2 > 0) measureIntervalIndex2--;
            measureInterval2.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex2]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_interval_2", measureIntervalIndex2);
            updateTipText(22);
            updateIntervalCountArrows(22);
        } else if (v.getId() == R.id.img_back23) {
            // 间隔加1
            if(!measureEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            if(measureIntervalIndex2 < PressureLevels.levels.length-1) measureIntervalIndex2++;
            measureInterval2.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex2]
                    + activity.getString(R.string.bp_manage_remind_minute)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_interval_2", measureIntervalIndex2);
            updateTipText(22);
            updateIntervalCountArrows(22);
        } else if (v.getId() == R.id.img_pre24) {
            // 数量减少
            if(!measureEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Slot 22 count, stored under "_measure_number_2".
            if(measureCount2Value > 1) measureCount2Value--;
            measureCount2.setText(String.valueOf(measureCount2Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_number_2", measureCount2Value);
            updateTipText(22);
            updateIntervalCountArrows(22);
        } else if (v.getId() == R.id.img_back24) {
            // 数量加1
            if(!measureEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            if(measureCount2Value < 10) measureCount2Value++;
            measureCount2.setText(String.valueOf(measureCount2Value + activity.getString(R.string.bp_manage_remind_c)));
            PrefsUtil.putInt(activity, userKeyPrefix+"_measure_number_2", measureCount2Value);
            updateTipText(22);
            updateIntervalCountArrows(22);
        } else if (v.getId() == R.id.btn_11) {
            if(!medicineEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // enableRemind turns the slot's current time, interval and count into notifications
            // and then locks the slot.
            enableRemind(11);
        } else if (v.getId() == R.id.btn_12) {
            if(!medicineEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Same path for slot 12, booking ids from 9200.
            enableRemind(12);
        } else if (v.getId() == R.id.btn_21) {
            if(!measureEnabled1) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Same path for slot 21, booking ids from 9300.
            enableRemind(21);
        } else if (v.getId() == R.id.btn_22) {
            if(!measureEnabled2) {
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_cancel_current_setting));
                return;
            }
            // Same path for slot 22, booking ids from 9400.
            enableRemind(22);
        } else if (v.getId() == R.id.layout_alarm_1) {
            // Sound choice is not tied to any slot's enabled flag, so it can change while
            // reminders are booked; startRinging reads it again each time it rings.
            showRingChooser(1);
        } else if (v.getId() == R.id.layout_alarm_2) {
            showRingChooser(2);
        }
    }

    /**
     * Shows a bottom sheet with two options for the given group, 1 for medicine or 2 for
     * measurement; any other value shows nothing. Each option writes 0 (default ring) or 1 (the
     * group's tip sound) under "_alarm_type_N" and updates the label, and that stored value is
     * what startRinging and loadSettings read.
     */
    private void showRingChooser(final int type) {
        switch (type) {
            case 1:
                new BottomDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.bp_manage_remind_choose_ring), Color.GRAY)
                        .addOption(activity.getString(R.string.bp_manage_remind_default_ring),
                                getResources().getColor(R.color.pressure_word_blue), new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {
                                PrefsUtil.putInt(activity, userKeyPrefix + "_alarm_type_1", 0);
                                medicineAlarmText.setText(activity.getString(R.string.bp_manage_remind_default_ring));
                            }
                        })
                        .addOption(activity.getString(R.string.bp_manage_remind_tip_eat_medicine),
                                getResources().getColor(R.color.pressure_word_blue), new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {
                                PrefsUtil.putInt(activity, userKeyPrefix + "_alarm_type_1", 1);
                                medicineAlarmText.setText(activity.getString(R.string.bp_manage_remind_tip_eat_medicine));
                            }
                        }).create().show();
                break;
            case 2:
                new BottomDialog.Builder(activity)
                        .setTitle(activity.getString(R.string.bp_manage_remind_choose_ring), Color.GRAY)
                        .addOption(activity.getString(R.string.bp_manage_remind_default_ring),
                                getResources().getColor(R.color.pressure_word_blue), new BottomDialog.OptionClickListener() {
                                    @Override
                                    public void onClick() {
                                        PrefsUtil.putInt(activity,
                                                userKeyPrefix + "_alarm_type_2", 0);
                                        measureAlarmText.setText(activity.getString(R.string.bp_manage_remind_default_ring));
                                    }
                                })
                        .addOption(activity.getString(R.string.bp_manage_remind_tip_measure),
                                getResources().getColor(R.color.pressure_word_blue), new BottomDialog.OptionClickListener() {
                                    @Override
                                    public void onClick() {
                                        PrefsUtil.putInt(activity,
                                                userKeyPrefix + "_alarm_type_2", 1);
                                        measureAlarmText.setText(activity.getString(R.string.bp_manage_remind_tip_measure));
                                    }
                                }).create().show();
                break;
        }
    }

    /**
     * 设置弹出时间选择框
     * @param remindType 11,12,21,22
     */
    private void showTimePicker(final int remindType) {
        // The picker shows only hours and minutes, starts at the current time and does not wrap
        // its wheels. The callback turns the chosen millisecond value into the stored string with
        // DateUtil.formatTime, the same formatter used for defaulted times, so both go through the
        // same parse path later.
        new TimePickerDialog.Builder()
                .setCancelStringId(activity.getString(R.string.dialog_cancel))
                .setSureStringId(activity.getString(R.string.dialog_confirm))
                .setTitleStringId(activity.getString(R.string.bp_manage_remind_dialog_choose_interval))
                .setHourText(activity.getString(R.string.bp_manage_remind_dialog_hour))
                .setMinuteText(activity.getString(R.string.bp_manage_remind_dialog_minute))
                .setCyclic(false)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.colorPrimary))
                .setType(Type.HOURS_MINS) // 显示时分
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.colorAccent))
                .setWheelItemTextSize(15)
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // remindType is captured as final for this callback; each case updates
                        // field, label and stored key, then the tip. Arrows are not refreshed
                        // because interval and count are unchanged, and a code outside 11, 12, 21,
                        // 22 matches no case.
                        switch (remindType) {
                            case 11:
                                medicineRemindTime1 = DateUtil.formatTime(millseconds);
                                medicineTime1.setText(medicineRemindTime1);
                                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_11", medicineRemindTime1);
                                updateTipText(11);
                                break;
                            case 12:
                                medicineRemindTime2 = DateUtil.formatTime(millseconds);
                                medicineTime2.setText(medicineRemindTime2);
                                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_12", medicineRemindTime2);
                                updateTipText(12);
                                break;
                            case 21:
                                measureRemindTime1 = DateUtil.formatTime(millseconds);
                                measureTime1.setText(measureRemindTime1);
                                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_21", measureRemindTime1);
                                updateTipText(21);
                                break;
                            case 22:
                                measureRemindTime2 = DateUtil.formatTime(millseconds);
                                measureTime2.setText(measureRemindTime2);
                                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_22", measureRemindTime2);
                                updateTipText(22);
                                break;
                        }
                    }
                }).build().show(getFragmentManager(), "");
    }

    // 添加本地通知，并记录该通知已设置
    private void scheduleNotification(String title, String message, long broadcastTime, long notificationId) {
        // The bookkeeping key has the form
        // "<user>_key_notification_remain_<id>_<time>", the key that cancelNotifications clears
        // and the push receiver checks.
        JPushUtils.addLocalNotification(activity, title, message, broadcastTime, notificationId);
        // Putting broadcastTime in the key keeps separate flags for the same id on different days;
        // for example id 9100 booked today and tomorrow produces two keys that differ only in the
        // time suffix.
        PrefsUtil.putBoolean(activity, userKeyPrefix + "_key_notification_remain_" + notificationId + "_" + broadcastTime, true);
    }

    /**
     * Removes only the JPush local notification with this id; the caller is responsible for
     * clearing the matching bookkeeping flags.
     */
    private void cancelNotification(long notificationId) {
        JPushUtils.removeLocalNotification(activity, notificationId);
    }

    /**
     * Shows the time of the last reminder in a series, start + level × (count - 1) minutes,
     * formatted with DateUtil.formatHourMinuteChinese and wrapped in full-width parentheses. An
     * empty start time shows a toast and leaves the previous tip text in place.
     */
    private void updateTipText(int remindType) {
        String timeStr = null;
        switch (remindType) {
            case 11:
                if(TextUtils.isEmpty(medicineRemindTime1)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_medicine_time_empty));
                    return;
                }
                // Example: start 08:00, a selected level of 30 and count 5 give 30 × 4 = 120
                // minutes, so the tip shows 10:00.
                timeStr = DateUtil.formatHourMinuteChinese(DateUtil.parseTimeOfDay(medicineRemindTime1) +
                        PressureLevels.levels[medicineIntervalIndex1]*(medicineCount1Value-1)*60*1000);
                medicineTip1.setText("（" + timeStr+ activity.getString(R.string.bp_manage_remind_no_interval) + "）");
                break;
            case 12:
                if(TextUtils.isEmpty(medicineRemindTime2)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_medicine_time_empty));
                    return;
                }
                timeStr = DateUtil.formatHourMinuteChinese(DateUtil.parseTimeOfDay(medicineRemindTime2) +
                        PressureLevels.levels[medicineIntervalIndex2]*(medicineCount2Value-1)*60*1000);
                medicineTip2.setText("（" + timeStr+ activity.getString(R.string.bp_manage_remind_no_interval) + "）");
                break;
            case 21:
                if(TextUtils.isEmpty(measureRemindTime1)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_measure_time_empty));
                    return;
                }
                timeStr = DateUtil.formatHourMinuteChinese(DateUtil.parseTimeOfDay(measureRemindTime1) +
                        PressureLevels.levels[measureIntervalIndex1]*(measureCount1Value-1)*60*1000);
                measureTip1.setText("（" + timeStr+ activity.getString(R.string.bp_manage_remind_no_interval) + "）");
                break;
            case 22:
                if(TextUtils.isEmpty(measureRemindTime2)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_measure_time_empty));
                    return;
                }
                timeStr = DateUtil.formatHourMinuteChinese(DateUtil.parseTimeOfDay(measureRemindTime2) +
                        PressureLevels.levels[measureIntervalIndex2]*(measureCount2Value-1)*60*1000);
                measureTip2.setText("（" + timeStr+ activity.getString(R.string.bp_manage_remind_no_interval) + "）");
                break;
        }
    }

    /**
     * Hides each arrow at its bound with INVISIBLE, which keeps the arrow's space in the layout so
     * the value text does not shift; the bounds are the ones onClick enforces (index 0 and
     * levels.length - 1, count 1 and 10).
     */
    private void updateIntervalCountArrows(int remindType) {
        switch (remindType) {
            case 11:
                if(medicineIntervalIndex1 == 0) {
                    medicineIntervalDecrease1.setVisibility(View.INVISIBLE);
                } else {
                    medicineIntervalDecrease1.setVisibility(View.VISIBLE);
                }
                if (medicineIntervalIndex1 >= PressureLevels.levels.length-1) {
                    medicineIntervalIncrease1.setVisibility(View.INVISIBLE);
                } else {
                    medicineIntervalIncrease1.setVisibility(View.VISIBLE);
                }
                // Uses == 1 for the lower count bound and >= 10 for the upper one; for values
                // written by onClick, which stay within 1 to 10, both forms agree.
                if (medicineCount1Value == 1) {
                    medicineCountDecrease1.setVisibility(View.INVISIBLE);
                } else {
                    medicineCountDecrease1.setVisibility(View.VISIBLE);
                }
                if (medicineCount1Value >= 10) {
                    medicineCountIncrease1.setVisibility(View.INVISIBLE);
                } else {
                    medicineCountIncrease1.setVisibility(View.VISIBLE);
                }
                break;
            case 12:
                if(medicineIntervalIndex2 == 0) {
                    medicineIntervalDecrease2.setVisibility(View.INVISIBLE);
                } else {
                    medicineIntervalDecrease2.setVisibility(View.VISIBLE);
                }
                if (medicineIntervalIndex2 >= PressureLevels.levels.length-1) {
                    medicineIntervalIncrease2.setVisibility(View.INVISIBLE);
                } else {
                    medicineIntervalIncrease2.setVisibility(View.VISIBLE);
                }
                if (medicineCount2Value == 1) {
                    medicineCountDecrease2.setVisibility(View.INVISIBLE);
                } else {
                    medicineCountDecrease2.setVisibility(View.VISIBLE);
                }
                if (medicineCount2Value >= 10) {
                    medicineCountIncrease2.setVisibility(View.INVISIBLE);
                } else {
                    medicineCountIncrease2.setVisibility(View.VISIBLE);
                }
                break;
            case 21:
                if(measureIntervalIndex1 == 0) {
                    measureIntervalDecrease1.setVisibility(View.INVISIBLE);
                } else {
                    measureIntervalDecrease1.setVisibility(View.VISIBLE);
                }
                if (measureIntervalIndex1 >= PressureLevels.levels.length-1) {
                    measureIntervalIncrease1.setVisibility(View.INVISIBLE);
                } else {
                    measureIntervalIncrease1.setVisibility(View.VISIBLE);
                }
                if (measureCount1Value == 1) {
                    measureCountDecrease1.setVisibility(View.INVISIBLE);
                } else {
                    measureCountDecrease1.setVisibility(View.VISIBLE);
                }
                if (measureCount1Value >= 10) {
                    measureCountIncrease1.setVisibility(View.INVISIBLE);
                } else {
                    measureCountIncrease1.setVisibility(View.VISIBLE);
                }
                break;
            case 22:
                if(measureIntervalIndex2 == 0) {
                    measureIntervalDecrease2.setVisibility(View.INVISIBLE);
                } else {
                    measureIntervalDecrease2.setVisibility(View.VISIBLE);
                }
                if (measureIntervalIndex2 >= PressureLevels.levels.length-1) {
                    measureIntervalIncrease2.setVisibility(View.INVISIBLE);
                } else {
                    measureIntervalIncrease2.setVisibility(View.VISIBLE);
                }
                if (measureCount2Value == 1) {
                    measureCountDecrease2.setVisibility(View.INVISIBLE);
                } else {
                    measureCountDecrease2.setVisibility(View.VISIBLE);
                }
                if (measureCount2Value >= 10) {
                    measureCountIncrease2.setVisibility(View.INVISIBLE);
                } else {
                    measureCountIncrease2.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Removes ids base..base+10 for the type, for example 9100 to 9110. Since the count is capped
     * at 10, enableRemind and scheduleNotifications only use base+0 to base+9, all inside this
     * range. The one-off ids 9111, 9211, 9311 and 9411 lie outside it and are removed separately.
     * For each index it also writes false to the user-prefixed bookkeeping keys for today's and
     * tomorrow's time. Those times are computed from the start time and the interval currently
     * selected.
     */
    private void cancelNotifications(int remindType) {
        long baseTime;
        long nextDayTime;
        long remindTime1;
        long remindTime2;
        switch (remindType) {
            case 11:
                // Times are recomputed from the current fields rather than read back; edits to
                // time, interval and count are blocked while the slot is locked, so the
                // recomputation uses the same inputs enableRemind had.
                baseTime = DateUtil.parseTimeOfDay(medicineRemindTime1);
                nextDayTime = baseTime + 24*60*60*1000;
                for(int i=0;i<11;i++) {
                    cancelNotification(9100+i);
                    // Example: with a selected level of 30 and i = 2 the offset is 30 × 2 × 60 ×
                    // 1000 = 3,600,000 ms, one hour after the start.
                    remindTime1 = baseTime + PressureLevels.levels[medicineIntervalIndex1]*i*60*1000;
                    remindTime2 = nextDayTime + PressureLevels.levels[medicineIntervalIndex1]*i*60*1000;
                    // The key format matches scheduleNotification, so these writes overwrite the
                    // true entries it made for the same id and time.
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9100+i) + "_" + remindTime1, false);
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9100+i) + "_" + remindTime2, false);
                }
                // 9111 is the snooze id booked by the later buttons of both dialogs for slot 11.
                cancelNotification(9111);
                break;
            case 12:
                // Slot 12 clears ids 9200 to 9210 and its snooze id 9211.
                baseTime = DateUtil.parseTimeOfDay(medicineRemindTime2);
                nextDayTime = baseTime + 24*60*60*1000;
                for(int i=0;i<11;i++) {
                    cancelNotification(9200+i);
                    remindTime1 = baseTime + PressureLevels.levels[medicineIntervalIndex2]*i*60*1000;
                    remindTime2 = nextDayTime + PressureLevels.levels[medicineIntervalIndex2]*i*60*1000;
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9200+i) + "_" + remindTime1, false);
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9200+i) + "_" + remindTime2, false);
                }
                cancelNotification(9211);
                break;
            case 21:
                // Slot 21 clears ids 9300 to 9310 and its snooze id 9311.
                baseTime = DateUtil.parseTimeOfDay(measureRemindTime1);
                nextDayTime = baseTime + 24*60*60*1000;
                for(int i=0;i<11;i++) {
                    cancelNotification(9300+i);
                    remindTime1 = baseTime + PressureLevels.levels[measureIntervalIndex1]*i*60*1000;
                    remindTime2 = nextDayTime + PressureLevels.levels[measureIntervalIndex1]*i*60*1000;
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9300+i) + "_" + remindTime1, false);
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9300+i) + "_" + remindTime2, false);
                }
                cancelNotification(9311);
                break;
            case 22:
                // Slot 22 clears ids 9400 to 9410 and its snooze id 9411.
                baseTime = DateUtil.parseTimeOfDay(measureRemindTime2);
                nextDayTime = baseTime + 24*60*60*1000;
                for(int i=0;i<11;i++) {
                    cancelNotification(9400+i);
                    remindTime1 = baseTime + PressureLevels.levels[measureIntervalIndex2]*i*60*1000;
                    remindTime2 = nextDayTime + PressureLevels.levels[measureIntervalIndex2]*i*60*1000;
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9400+i) + "_" + remindTime1, false);
                    PrefsUtil.putBoolean(BaseApplication.getContext(),
                            userKeyPrefix + "_key_notification_remain_" + (9400+i) + "_" + remindTime2, false);
                }
                cancelNotification(9411);
                break;
        }
    }

    /**
     * Books the whole series for the next day without any check against the current time: count
     * notifications at start + 24 h + level × i minutes, ids from base+0. It is called from the
     * done button of showRemindDialog.
     */
    private void scheduleNotifications(int remindType) {
        long baseTime;
        long remindTime;
        int length;
        String title;
        String message;
        switch (remindType) {
            case 11:
                baseTime = DateUtil.parseTimeOfDay(medicineRemindTime1);
                // 24*60*60*1000 is 86,400,000 ms, one day; it fits in an int, and adding it to the
                // long start keeps the sum a long.
                remindTime = baseTime + 24*60*60*1000;
                length = medicineCount1Value;
                title = activity.getString(R.string.bp_manage_remind_take_medicine);
                message = activity.getString(R.string.bp_manage_remind_take_medicine_time);
                // Example: start 08:00, level 30 and count 3 book tomorrow at 08:00, 08:30 and
                // 09:00 with ids 9100, 9101 and 9102.
                for(int i=0;i<length;i++) {
                    scheduleNotification(title, message,
                            remindTime+ PressureLevels.levels[medicineIntervalIndex1]*i*60*1000, 9100+i);
                }
                break;
            case 12:
                baseTime = DateUtil.parseTimeOfDay(medicineRemindTime2);
                remindTime = baseTime + 24*60*60*1000;
                length = medicineCount2Value;
                title = activity.getString(R.string.bp_manage_remind_take_medicine);
                message = activity.getString(R.string.bp_manage_remind_take_medicine_time);
                for(int i=0;i<length;i++) {
                    scheduleNotification(title, message,
                            remindTime+ PressureLevels.levels[medicineIntervalIndex2]*i*60*1000, 9200+i);
                }
                break;
            case 21:
                baseTime = DateUtil.parseTimeOfDay(measureRemindTime1);
                remindTime = baseTime + 24*60*60*1000;
                length = measureCount1Value;
                title = activity.getString(R.string.bp_manage_remind_measure_just);
                message = activity.getString(R.string.bp_manage_remind_take_measure_time);
                for(int i=0;i<length;i++) {
                    scheduleNotification(title, message,
                            remindTime+ PressureLevels.levels[measureIntervalIndex1]*i*60*1000, 9300+i);
                }
                break;
            case 22:
                baseTime = DateUtil.parseTimeOfDay(measureRemindTime2);
                remindTime = baseTime + 24*60*60*1000;
                length = measureCount2Value;
                title = activity.getString(R.string.bp_manage_remind_measure_just);
                message = activity.getString(R.string.bp_manage_remind_take_measure_time);
                for(int i=0;i<length;i++) {
                    scheduleNotification(title, message,
                            remindTime+ PressureLevels.levels[measureIntervalIndex2]*i*60*1000, 9400+i);
                }
                break;
        }
    }

    /**
     * Turns a slot's settings into local notifications in two steps. First it books the times of
     * today's series that are still ahead of now; then, if even the last time has passed, it books
     * the full series one day later with the same ids. Afterwards it shows the success toast,
     * clears the enabled flag, records the function flag and greys the button. An empty start time
     * only shows a toast and changes nothing.
     */
    private void enableRemind(int remindType) {
        long startTime = 0;
        long nowTime = 0;
        int length = 0;
        String message = null;
        String title = null;
        long lastTime = 0;
        switch (remindType) {
            case 11:
                if(TextUtils.isEmpty(medicineRemindTime1)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_medicine_time_empty));
                    return;
                }
                // The comparisons below treat the parsed start as an instant on the current
                // day, on the same millisecond scale as System.currentTimeMillis().
                startTime = DateUtil.parseTimeOfDay(medicineRemindTime1);
                nowTime = System.currentTimeMillis();
                length = medicineCount1Value;
                title = activity.getString(R.string.bp_manage_remind_take_medicine);
                message = activity.getString(R.string.bp_manage_remind_take_medicine_time);
                // lastTime is the final reminder of today's series; with start 08:00, level 30 and
                // count 5 it is 10:00.
                lastTime = startTime + PressureLevels.levels[medicineIntervalIndex1]*(length-1)*60*1000;
                // Example with the values above and now 09:10: 08:00, 08:30 and 09:00 are skipped,
                // 09:30 and 10:00 are booked as ids 9103 and 9104, and because 09:10 is before
                // 10:00 no next-day series is added.
                for(int i=0;i<length;i++) {
                    long time1 = startTime+PressureLevels.levels[medicineIntervalIndex1]*i*60*1000;
                    if (time1 > nowTime) { // 只设置今天还未到的时间点
                        scheduleNotification(title, message, time1, 9100+i);
                    }
                }
                 // 如果已经过了这个时间
                if(nowTime > lastTime) {
                    // With now 10:15 the loop above booked nothing, so the series moves to
                    // tomorrow: 08:00 to 10:00 as ids 9100 to 9104.
                    startTime += 24*60*60*1000;
                    for (int i=0;i<length;i++) {
                        long time2 = startTime+PressureLevels.levels[medicineIntervalIndex1]*i*60*1000;
                        scheduleNotification(title, message, time2, 9100+i);
                    }
                }
                // Locking the slot keeps its time, interval and count fixed until the toggle is
                // closed, which cancelNotifications depends on when it recomputes the times.
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_setting_success));
                medicineEnabled1 = false;
                PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_medicine_function_1", true);
                medicineButton1.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                break;
            case 12:
                if(TextUtils.isEmpty(medicineRemindTime2)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_medicine_time_empty));
                    return;
                }
                // Slot 12 follows the same two steps with ids 9200+i and records
                // "_medicine_function_2".
                startTime = DateUtil.parseTimeOfDay(medicineRemindTime2);
                nowTime = System.currentTimeMillis();
                length = medicineCount2Value;
                title = activity.getString(R.string.bp_manage_remind_take_medicine);
                message = activity.getString(R.string.bp_manage_remind_take_medicine_time);
                lastTime = startTime + PressureLevels.levels[medicineIntervalIndex2]*(length-1)*60*1000;
                for(int i=0;i<length;i++) {
                    if (startTime+PressureLevels.levels[medicineIntervalIndex2]*i*60*1000 > nowTime) {
                        scheduleNotification(title, message,
                                startTime+PressureLevels.levels[medicineIntervalIndex2]*i*60*1000, 9200+i);
                    }
                }
                if (nowTime > lastTime) {
                    startTime += 24*60*60*1000;
                    for (int i=0;i<length;i++) {
                        scheduleNotification(title, message,
                                startTime+ PressureLevels.levels[medicineIntervalIndex2]*i*60*1000, 9200+i);
                    }
                }
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_setting_success));
                medicineEnabled2 = false;
                PrefsUtil.putBoolean(BaseApplication.getContext(),
                        userKeyPrefix + "_medicine_function_2", true);
                medicineButton2.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                break;
            case 21:
                if(TextUtils.isEmpty(measureRemindTime1)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_measure_time_empty));
                    return;
                }
                // Slot 21 follows the same two steps with the measurement texts, ids 9300+i and
                // "_measure_function_1".
                startTime = DateUtil.parseTimeOfDay(measureRemindTime1);
                nowTime = System.currentTimeMillis();
                length = measureCount1Value;
                title = activity.getString(R.string.bp_manage_remind_measure_just);
                message = activity.getString(R.string.bp_manage_remind_take_measure_time);
                lastTime = startTime + PressureLevels.levels[measureIntervalIndex1]*(length-1)*60*1000;
                for(int i=0;i<length;i++) {
                    if(startTime+PressureLevels.levels[measureIntervalIndex1]*i*60*1000 > nowTime) {
                        scheduleNotification(title, message,
                                startTime+PressureLevels.levels[measureIntervalIndex1]*i*60*1000, 9300+i);
                    }
                }
                if (nowTime > lastTime) {
                    startTime += 24*60*60*1000;
                    for (int i=0;i<length;i++) {
                        scheduleNotification(title, message,
                                startTime+ PressureLevels.levels[measureIntervalIndex1]*i*60*1000, 9300+i);
                    }
                }
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_setting_success));
                measureEnabled1 = false;
                PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_measure_function_1", true);
                measureButton1.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                break;
            case 22:
                if(TextUtils.isEmpty(measureRemindTime2)) {
                    ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_measure_time_empty));
                    return;
                }
                // Slot 22 follows the same two steps with ids 9400+i and "_measure_function_2".
                startTime = DateUtil.parseTimeOfDay(measureRemindTime2);
                nowTime = System.currentTimeMillis();
                length = measureCount2Value;
                title = activity.getString(R.string.bp_manage_remind_measure_just);
                message = activity.getString(R.string.bp_manage_remind_take_measure_time);
                lastTime = startTime + PressureLevels.levels[measureIntervalIndex2]*(length-1)*60*1000;
                for(int i=0;i<length;i++) {
                    if(startTime+PressureLevels.levels[measureIntervalIndex2]*i*60*1000 > nowTime) {
                        scheduleNotification(title, message,
                                startTime+PressureLevels.levels[measureIntervalIndex2]*i*60*1000, 9400+i);
                    }
                }
                if (nowTime > lastTime) {
                    startTime += 24*60*60*1000;
                    for (int i=0;i<length;i++) {
                        scheduleNotification(title, message,
                                startTime+ PressureLevels.levels[measureIntervalIndex2]*i*60*1000, 9400+i);
                    }
                }
                ToastUtil.showToast(activity.getString(R.string.tip_bp_manage_remind_setting_success));
                measureEnabled2 = false;
                PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_measure_function_2", true);
                measureButton2.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                break;
        }
    }

    /**
     * Handles a toggle change for one slot. The open flag is stored first and the layout shown or
     * hidden; opening makes the slot editable again and reloads its values, while closing locks
     * it, clears the function flag and cancels its notifications.
     */
    private void setRemindOpen(int remindType, boolean open) {
        switch (remindType) {

            // 服药提醒1
            case 11:
                medicineOpen1 = open;
                PrefsUtil.putBoolean(activity, userKeyPrefix + "_medicine_open_1", medicineOpen1);
                setRemindVisibility(11, medicineOpen1);
                if(medicineOpen1) {
                    medicineEnabled1 = true;
                    medicineButton1.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
                    // refreshRemindItem must run before the arrow and tip updates because it
                    // assigns the time, interval and count they read.
                    refreshRemindItem(11);
                    updateIntervalCountArrows(11);
                    updateTipText(11);
                } else {
                    medicineEnabled1 = false;
                    medicineButton1.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                    medicineToggle1.setToggleOff();
                    // Clearing the function flag makes the next loadSettings open this slot
                    // unlocked.
                    PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_medicine_function_1", false);
                    // Cancelling reads the time, interval and count still held in the fields, the
                    // values kept fixed while the slot was locked.
                    cancelNotifications(11);
                }
                break;
            // 服药提醒2
            case 12:
                // Slot 12 takes the same steps as slot 11 with its own keys and fields.
                medicineOpen2 = open;
                PrefsUtil.putBoolean(activity, userKeyPrefix + "_medicine_open_2", medicineOpen2);
                setRemindVisibility(12, medicineOpen2);
                if(medicineOpen2) {
                    medicineEnabled2 = true;
                    medicineButton2.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
                    refreshRemindItem(12);
                    updateIntervalCountArrows(12);
                    updateTipText(12);
                } else {
                    medicineEnabled2 = false;
                    medicineButton2.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                    medicineToggle2.setToggleOff();
                    PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_medicine_function_2", false);
                    cancelNotifications(12);
                }
                break;
            // 量血压提醒1
            case 21:
                // Measurement slot 21 takes the same steps with the _measure_ keys.
                measureOpen1 = open;
                PrefsUtil.putBoolean(activity, userKeyPrefix + "_measure_open_1", measureOpen1);
                setRemindVisibility(21, measureOpen1);
                if(measureOpen1) {
                    measureEnabled1 = true;
                    measureButton1.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
                    refreshRemindItem(21);
                    updateIntervalCountArrows(21);
                    updateTipText(21);
                } else {
                    measureEnabled1 = false;
                    measureButton1.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                    measureToggle1.setToggleOff();
                    PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_measure_function_1", false);
                    cancelNotifications(21);
                }
                break;
            // 量血压提醒2
            case 22:
                // Slot 22 takes the same steps with "_measure_open_2" and "_measure_function_2".
                measureOpen2 = open;
                PrefsUtil.putBoolean(activity, userKeyPrefix + "_measure_open_2", measureOpen2);
                setRemindVisibility(22, measureOpen2);
                if(measureOpen2) {
                    measureEnabled2 = true;
                    measureButton2.setBackgroundResource(R.drawable.bdk_selector_fill_primary);
                    refreshRemindItem(22);
                    updateIntervalCountArrows(22);
                    updateTipText(22);
                } else {
                    measureEnabled2 = false;
                    measureButton2.setBackgroundResource(R.drawable.bdk_shape_round_fill_grey);
                    measureToggle2.setToggleOff();
                    PrefsUtil.putBoolean(BaseApplication.getContext(), userKeyPrefix + "_measure_function_2", false);
                    cancelNotifications(22);
                }
                break;
        }
    }

    /**
     * 设置控件的显示与隐藏
     * @param remindType 11,12,21,22
     * @param open 打开或关闭
     */
    private void setRemindVisibility(int remindType, boolean open) {
        // GONE takes the closed slot's layout out of layout entirely, so the items below move up;
        // only the four slot codes change anything.
        switch (remindType) {
            case 11:
                medicineLayout1.setVisibility(open ? View.VISIBLE : View.GONE);
                break;
            case 12:
                medicineLayout2.setVisibility(open ? View.VISIBLE : View.GONE);
                break;
            case 21:
                measureLayout1.setVisibility(open ? View.VISIBLE : View.GONE);
                break;
            case 22:
                measureLayout2.setVisibility(open ? View.VISIBLE : View.GONE);
                break;
        }
    }


    /**
     * 设置time 时间text的值，设置间隔和次数
     * @param remindType 11,12,21,22
     */
    private void refreshRemindItem(int remindType) {
        // Prepares a slot that was just opened: the start time is always reset to now and stored,
        // replacing any earlier time, while interval and count come back from preferences with the
        // defaults 2 and 5. Arrows and tip are left to the caller.
        switch (remindType) {
            case 11:
                // 开始时间
                medicineRemindTime1 = DateUtil.formatTime(System.currentTimeMillis());
                medicineIntervalIndex1 = PrefsUtil.getInt(activity, userKeyPrefix+"_medicine_interval_1", 2);
                medicineCount1Value = PrefsUtil.getInt(activity, userKeyPrefix+"_medicine_number_1", 5);

                medicineTime1.setText(medicineRemindTime1);
                medicineInterval1.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex1]
                        + activity.getString(R.string.bp_manage_remind_minute)));
                medicineCount1.setText(String.valueOf(medicineCount1Value + activity.getString(R.string.bp_manage_remind_c)));

                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_11", medicineRemindTime1);
                break;
            case 12:
                medicineRemindTime2 = DateUtil.formatTime(System.currentTimeMillis());
                medicineIntervalIndex2 = PrefsUtil.getInt(activity, userKeyPrefix+"_medicine_interval_2", 2);
                medicineCount2Value = PrefsUtil.getInt(activity, userKeyPrefix+"_medicine_number_2", 5);

                medicineTime2.setText(medicineRemindTime2);
                medicineInterval2.setText(String.valueOf(PressureLevels.levels[medicineIntervalIndex2]
                        + activity.getString(R.string.bp_manage_remind_minute)));
                medicineCount2.setText(String.valueOf(medicineCount2Value + activity.getString(R.string.bp_manage_remind_c)));

                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_12", medicineRemindTime2);
                break;
            case 21:
                measureRemindTime1 = DateUtil.formatTime(System.currentTimeMillis());
                measureIntervalIndex1 = PrefsUtil.getInt(activity, userKeyPrefix+"_measure_interval_1", 2);
                measureCount1Value = PrefsUtil.getInt(activity, userKeyPrefix+"_measure_number_1", 5);

                measureTime1.setText(measureRemindTime1);
                measureInterval1.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex1]
                        + activity.getString(R.string.bp_manage_remind_minute)));
                measureCount1.setText(String.valueOf(measureCount1Value + activity.getString(R.string.bp_manage_remind_c)));

                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_21", measureRemindTime1);
                break;
            case 22:
                measureRemindTime2 = DateUtil.formatTime(System.currentTimeMillis());
                measureIntervalIndex2 = PrefsUtil.getInt(activity, userKeyPrefix+"_measure_interval_2", 2);
                measureCount2Value = PrefsUtil.getInt(activity, userKeyPrefix+"_measure_number_2", 5);

                measureTime2.setText(measureRemindTime2);
                measureInterval2.setText(String.valueOf(PressureLevels.levels[measureIntervalIndex2]
                        + activity.getString(R.string.bp_manage_remind_minute)));
                measureCount2.setText(String.valueOf(measureCount2Value + activity.getString(R.string.bp_manage_remind_c)));

                PrefsUtil.putString(activity, userKeyPrefix+"_remind_time_22", measureRemindTime2);
                break;
        }
    }

    /**
     * Vibrator reads the pattern as alternating off and on durations: off 100 ms, on 10 ms, off
     * 100 ms, on 600 ms. Repeat index 0 loops the whole 810 ms cycle until cancel() is called.
     * reminderType 1 picks the medicine sound setting and 2 the measurement one. The sound loops
     * until the player is released. Each call releases the previous player of its group, then
     * creates a new player and overwrites the field for its group.
     */
    private void startRinging(Context context, int reminderType) {
        // 启动震动
        if (vibrator == null) {
            // Kept in the field so stopRinging cancels the same vibrator.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(new long[]{100, 10, 100, 600}, 0);
        // Re-reads the user prefix so the sound setting below is looked up under the current
        // user's key.
        userKeyPrefix = PressureNavigator.getUserId(activity);
        // 启动音乐播放，铃声循环播放
        switch (reminderType) {
            case 1:
                int alarmType1 = PrefsUtil.getInt(activity,
                        userKeyPrefix + "_alarm_type_1", 0);
                // Releasing the group's previous player before creating a new one leaves at most
                // one looping sound per group.
                if (medicineRingPlayer != null) medicineRingPlayer.release();
                // Stored value 0 maps to the shared default resource and any other value to the
                // group's own alarm resource.
                medicineRingPlayer = MediaPlayer.create(context,
                        alarmType1 == 0 ? R.raw.bdk_in_call_alarm : R.raw.bdk_alarm_1);
                medicineRingPlayer.setLooping(true);
                medicineRingPlayer.start();
                break;
            case 2:
                int alarmType2 = PrefsUtil.getInt(activity,
                        userKeyPrefix + "_alarm_type_2", 0);
                if (measureRingPlayer != null) measureRingPlayer.release();
                measureRingPlayer = MediaPlayer.create(context,
                        alarmType2 == 0 ? R.raw.bdk_in_call_alarm : R.raw.bdk_alarm_2);
                measureRingPlayer.setLooping(true);
                measureRingPlayer.start();
                break;
        }
    }

    /**
     * Stops vibration and releases both players, whichever group was ringing; it runs when a
     * reminder dialog is dismissed and from onStop.
     */
    private void stopRinging() {
        if(vibrator != null) vibrator.cancel();
        if(medicineRingPlayer != null) medicineRingPlayer.release();
        if(measureRingPlayer != null) measureRingPlayer.release();
    }

    /**
     * Shows the reminder dialog for slot 11, 12, 21 or 22 one second after the call, through a
     * Handler created on the calling thread, which therefore needs a Looper. The dialog rings with
     * the slot's sound group; the done button books the next day's series and the later button may
     * add one snooze. Dismissing stops the ringing, and any other code shows nothing.
     */
    public void showRemindDialog(final Context context, final int remindType) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (remindType) {
                    case 11:
                        startRinging(context, 1);
                        // The done button calls scheduleNotifications(11), which books the whole
                        // series for tomorrow from the current start time.
                        IosDialogBuilder iosDialog1 =  new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_medicine_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_took_medicine), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 已经服药
                                        scheduleNotifications(11);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_remind_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 稍后提醒
                                        long currentTime = DateUtil.parseTimeOfDay(medicineRemindTime1);
                                        long remindTime = System.currentTimeMillis();
                                        // lastTime is today's final reminder of slot 11, computed
                                        // as in updateTipText.
                                        long lastTime = currentTime + PressureLevels.levels[medicineIntervalIndex1]*(medicineCount1Value-1)*60*1000;
                                        if(remindTime > lastTime) { // 已经过了今天最后一次提醒
                                            // A snooze is booked only after today's series is
                                            // over, one interval from now: with level 30 and now
                                            // 10:15 it fires at 10:45 under id 9111. Before the
                                            // last reminder nothing is added here.
                                            remindTime = remindTime + PressureLevels.levels[medicineIntervalIndex1]*60*1000;
                                            scheduleNotification(activity.getString(R.string.bp_manage_remind_take_medicine),
                                                    activity.getString(R.string.bp_manage_remind_take_medicine_time), remindTime, 9111);
                                        }
                                    }
                                });
                        // Ringing stops through this callback or through onStop.
                        iosDialog1.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog1.show();
                        break;
                    case 12:
                        // Slot 12 rings with sound group 1 like slot 11 and snoozes under id 9211.
                        startRinging(context, 1);
                        IosDialogBuilder iosDialog2 = new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_medicine_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_took_medicine), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        scheduleNotifications(12);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_remind_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long currentTime = DateUtil.parseTimeOfDay(medicineRemindTime2);
                                        long remindTime = System.currentTimeMillis();
                                        long lastTime = currentTime + PressureLevels.levels[medicineIntervalIndex2]*(medicineCount2Value-1)*60*1000;
                                        if(remindTime > lastTime) {
                                            remindTime = remindTime + PressureLevels.levels[medicineIntervalIndex2]*60*1000;
                                            scheduleNotification(activity.getString(R.string.bp_manage_remind_take_medicine),
                                                    activity.getString(R.string.bp_manage_remind_take_medicine_time), remindTime, 9211);
                                        }
                                    }
                                });
                        iosDialog2.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog2.show();
                        break;
                    case 21:
                        // Measurement slots ring with sound group 2; slot 21 snoozes under id
                        // 9311.
                        startRinging(context,2);
                        IosDialogBuilder iosDialog3 = new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_measure_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_measured), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        scheduleNotifications(21);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_measure_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long currentTime = DateUtil.parseTimeOfDay(measureRemindTime1);
                                        long remindTime = System.currentTimeMillis();
                                        long lastTime = currentTime + PressureLevels.levels[measureIntervalIndex1]*(measureCount1Value-1)*60*1000;
                                        if(remindTime > lastTime) {
                                            remindTime = remindTime + PressureLevels.levels[measureIntervalIndex1]*60*1000;
                                            scheduleNotification(activity.getString(R.string.bp_manage_remind_measure_just),
                                                    activity.getString(R.string.bp_manage_remind_take_measure_time), remindTime, 9311);
                                        }
                                    }
                                });
                        iosDialog3.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog3.show();
                        break;
                    case 22:
                        // Slot 22 rings with group 2 and snoozes under id 9411.
                        startRinging(context, 2);
                        IosDialogBuilder iosDialog4 = new  IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_measure_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_measured), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        scheduleNotifications(22);
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_measure_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long currentTime = DateUtil.parseTimeOfDay(measureRemindTime2);
                                        long remindTime = System.currentTimeMillis();
                                        long lastTime = currentTime + PressureLevels.levels[measureIntervalIndex2]*(measureCount2Value-1)*60*1000;
                                        if(remindTime > lastTime) {
                                            remindTime = remindTime + PressureLevels.levels[measureIntervalIndex2]*60*1000;
                                            scheduleNotification(activity.getString(R.string.bp_manage_remind_measure_just),
                                                    activity.getString(R.string.bp_manage_remind_take_measure_time), remindTime, 9411);
                                        }
                                    }
                                });
                        iosDialog4.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog4.show();
                        break;
                }
            }
        }, 1000);
    }

    /**
     * 设置再次提醒弹框dialog延迟1秒
     * @param context 上下文
     * @param remindType 110, 120, 210 220
     */
    public void showSnoozeDialog(final Context context, final int remindType) {
        // Shows the follow-up dialog after a snooze, one second after the call; codes 110, 120,
        // 210 and 220 stand for slots 11, 12, 21 and 22. Unlike showRemindDialog, the later button
        // always books a new snooze one interval from now under the slot's snooze id, and the done
        // button books nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (remindType) {
                    case 110:
                        startRinging(context,1);
                        IosDialogBuilder iosDialog1 = new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_medicine_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_took_medicine), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 已经服药，目前不处理
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_remind_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long remindTime = System.currentTimeMillis();
                                        // Example: a selected level of 15 and now 14:00 give a
                                        // snooze at 14:15 under id 9111, the id
                                        // cancelNotifications(11) removes.
                                        remindTime = remindTime + PressureLevels.levels[medicineIntervalIndex1]*60*1000;
                                        scheduleNotification(activity.getString(R.string.bp_manage_remind_take_medicine),
                                                activity.getString(R.string.bp_manage_remind_take_medicine_time), remindTime, 9111);
                                    }
                                });
                        iosDialog1.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog1.show();
                        break;
                    case 120:
                        // Slot 12's snooze follows the same path with id 9211.
                        startRinging(context,1);
                        IosDialogBuilder iosDialog2 = new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_medicine_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_took_medicine), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_remind_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long remindTime = System.currentTimeMillis();
                                        remindTime = remindTime + PressureLevels.levels[medicineIntervalIndex2]*60*1000;
                                        scheduleNotification(activity.getString(R.string.bp_manage_remind_take_medicine),
                                                activity.getString(R.string.bp_manage_remind_take_medicine_time), remindTime, 9211);
                                    }
                                });
                        iosDialog2.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog2.show();
                        break;
                    case 210:
                        // Slot 21's snooze rings with group 2 and is booked under id 9311.
                        startRinging(context, 2);
                        IosDialogBuilder iosDialog3 = new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_measure_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_measured), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_measure_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long remindTime = System.currentTimeMillis();
                                        remindTime = remindTime + PressureLevels.levels[measureIntervalIndex1]*60*1000;
                                        scheduleNotification(activity.getString(R.string.bp_manage_remind_measure_just),
                                                activity.getString(R.string.bp_manage_remind_take_measure_time), remindTime, 9311);
                                    }
                                });
                        iosDialog3.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog3.show();
                        break;
                    case 220:
                        // Slot 22's snooze rings with group 2 and is booked under id 9411.
                        startRinging(context, 2);
                        IosDialogBuilder iosDialog4 = new IosDialogBuilder(context).build()
                                .setTitle(activity.getString(R.string.bp_manage_remind_take_measure_time))
                                .setNegativeButton(activity.getString(R.string.bp_manage_remind_measured), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.bp_manage_remind_measure_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long remindTime = System.currentTimeMillis();
                                        remindTime = remindTime + PressureLevels.levels[measureIntervalIndex2]*60*1000;
                                        scheduleNotification(activity.getString(R.string.bp_manage_remind_measure_just),
                                                activity.getString(R.string.bp_manage_remind_take_measure_time), remindTime, 9411);
                                    }
                                });
                        iosDialog4.setDismissCallback(new IosDialogBuilder.DismissCallback() {
                            @Override
                            public void onDismiss() {
                                stopRinging();
                            }
                        });
                        iosDialog4.show();
                        break;

                }
            }
        }, 1000);
    }

    /**
     * Stops any vibration and looping sound when the fragment stops, so neither continues after
     * the screen leaves the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        stopRinging();
    }
}
