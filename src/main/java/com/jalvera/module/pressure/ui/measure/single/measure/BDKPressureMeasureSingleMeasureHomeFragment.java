/*
 * Takes single blood pressure readings, either from a meter through the shared
 * BloodPressureController or from three typed fields, and stores each one through
 * BloodPressureRepository. A small state machine held in state (IDLE, CONNECTING, READY,
 * MEASURING) is driven by the measure button and by the controller's listener callbacks. Each
 * state change goes through applyState, which records the state and redraws the measure button and
 * the status line. The fragment becomes the controller's listener in onCreateView and clears it in
 * onDestroyView. Callbacks that belong to monitoring are left empty.
 */
package com.jalvera.module.pressure.ui.measure.single.measure;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.control.BloodPressureController;
import com.jalvera.module.pressure.control.PressureMeasureListener;
import com.jalvera.module.pressure.data.BDKPressureData;
import com.jalvera.module.pressure.data.BDKPressureSingleData;
import com.jalvera.module.pressure.database.BloodPressureRepository;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jalvera.module.pressure.ui.measure.monitor.BDKPressureMeasureMonitorActivity;

import java.util.Calendar;
import java.util.List;

/**
 * 单次测量首页：测量模式下经BloodPressureController连接血压计（BPM-188或TSB-631）测一次血压，录入模式下手动填写；
 * 每条读数存入本地（已存在的同一条不再重复存），并可进入动态监护
 */
public class BDKPressureMeasureSingleMeasureHomeFragment extends BaseFragment implements View.OnClickListener, PressureMeasureListener {

    /**
     * These values double as indexes into the label array in applyState, so they must stay 0 to 3
     * in this order.
     */
    private static final int IDLE = 0, CONNECTING = 1, READY = 2, MEASURING = 3;

    private TextView statusText;
    private TextView resultText;
    private Button measureButton;
    private Button modeButton;
    private View measureLayout;
    private View inputLayout;
    private EditText systoleEdit;
    private EditText diastoleEdit;
    private EditText pulseEdit;

    /**
     * True shows the meter layout and false shows the input layout; switchMode flips it.
     */
    private boolean measureMode = true;
    private int state = IDLE;
    /**
     * Set by onSerialNumber and cleared on disconnect; it is appended to the status line and saved
     * as the device id of meter readings.
     */
    private String deviceName = "";
    private OnModeTitleListener modeTitleListener;

    public interface OnModeTitleListener {
        void onModeTitleChanged(String title);
    }

    public static BDKPressureMeasureSingleMeasureHomeFragment newInstance() {
        return new BDKPressureMeasureSingleMeasureHomeFragment();
    }

    public void setOnModeTitleListener(OnModeTitleListener listener) {
        modeTitleListener = listener;
    }

    public boolean isMeasureMode() {
        return measureMode;
    }

    /**
     * Only connecting and measuring count as busy; READY, connected but not measuring, does not.
     */
    public boolean isMeasuring() {
        return state == CONNECTING || state == MEASURING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bdk_pressure_measure_single_measure_home_fragment, container, false);
        statusText = (TextView) view.findViewById(R.id.txt_status);
        resultText = (TextView) view.findViewById(R.id.txt_result);
        measureButton = (Button) view.findViewById(R.id.btn_measure);
        modeButton = (Button) view.findViewById(R.id.btn_mode);
        measureLayout = view.findViewById(R.id.layout_measure);
        inputLayout = view.findViewById(R.id.layout_input);
        systoleEdit = (EditText) view.findViewById(R.id.et_systole);
        diastoleEdit = (EditText) view.findViewById(R.id.et_diastole);
        pulseEdit = (EditText) view.findViewById(R.id.et_pulse);
        measureButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        view.findViewById(R.id.btn_monitor).setOnClickListener(this);
        view.findViewById(R.id.btn_save).setOnClickListener(this);
        // The controller is a singleton, so the listener set here stays until onDestroyView sets
        // it to null.
        BloodPressureController.getInstance().setListener(this);
        // Runs after the views are bound, so the button label and status line match IDLE from the
        // start.
        applyState(IDLE);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BloodPressureController.getInstance().setListener(null);
    }

    private void applyState(int newState) {
        state = newState;
        // Before onCreateView has bound the views, only the state is recorded.
        if (measureButton == null) return;
        // Labels by state: IDLE and CONNECTING both show the connect label, READY shows start,
        // MEASURING shows stop; for example, state 2 gives bp_measure_start.
        int[] buttons = {R.string.bp_measure_connect, R.string.bp_measure_connect, R.string.bp_measure_start, R.string.bp_measure_stop};
        measureButton.setText(buttons[state]);
        // Disabling the button while connecting stops a second connect from being started.
        measureButton.setEnabled(state != CONNECTING);
        // The connected label plus deviceName shows only in READY or MEASURING; every other state
        // clears the line.
        statusText.setText(state == READY || state == MEASURING ? getString(R.string.bp_measure_connected) + deviceName : "");
    }

    private void switchMode() {
        measureMode = !measureMode;
        measureLayout.setVisibility(measureMode ? View.VISIBLE : View.GONE);
        inputLayout.setVisibility(measureMode ? View.GONE : View.VISIBLE);
        // The button names the other mode, so in measure mode it offers the switch to input.
        modeButton.setText(measureMode ? R.string.bp_measure_to_input : R.string.bp_measure_to_measure);
        if (modeTitleListener != null) {
            modeTitleListener.onModeTitleChanged(getString(measureMode ? R.string.bp_measure_title : R.string.bp_measure_input_title));
        }
    }

    /**
     * 存入本地：同一用户、时间与数值的记录已存在时不再存
     */
    private void saveReading(String device, Calendar calendar, int systole, int diastole, int pulse) {
        // The duplicate check compares the formatted time string, not the millisecond stamp. Two
        // readings whose times format the same and whose three values match are treated as one.
        String userId = PressureNavigator.getUserId(activity);
        String time = DateUtil.formatDateTime(calendar.getTimeInMillis());
        BloodPressureRepository repository = new BloodPressureRepository(activity);
        if (repository.exists(userId, time, systole, diastole, pulse)) {
            ToastUtil.showToast(getString(R.string.tip_bp_measure_exists));
            return;
        }
        BDKPressureSingleData data = new BDKPressureSingleData();
        data.setUserID(userId);
        data.setDeviceID(device);
        data.setTime(time);
        data.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based; for example, March is 2 and is stored as 3.
        data.setMonth(calendar.get(Calendar.MONTH) + 1);
        data.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        // The stamp keeps full milliseconds, while time holds only the formatted string.
        data.setStamp(calendar.getTimeInMillis());
        data.setSystole(systole);
        data.setDiastole(diastole);
        data.setPulse(pulse);
        repository.insert(data);
        ToastUtil.showToast(getString(R.string.tip_bp_measure_saved));
    }

    private void saveInput() {
        // Trimming lets values typed with surrounding spaces still parse.
        String systole = systoleEdit.getText().toString().trim();
        String diastole = diastoleEdit.getText().toString().trim();
        String pulse = pulseEdit.getText().toString().trim();
        try {
            // All three parseInt calls run before saveReading is entered. For example, "120",
            // "80", "" throws on the pulse field, so nothing is saved and the fields keep their
            // text. Manual readings get an empty device id and the current time.
            saveReading("", Calendar.getInstance(), Integer.parseInt(systole), Integer.parseInt(diastole), Integer.parseInt(pulse));
        } catch (NumberFormatException e) { // 输入为空或数字超出范围
            ToastUtil.showToast(getString(R.string.tip_bp_measure_input_invalid));
            return;
        }
        // The fields are also cleared when saveReading found a duplicate, because that path
        // returns normally.
        systoleEdit.setText("");
        diastoleEdit.setText("");
        pulseEdit.setText("");
    }

    private void connect() {
        // State moves to CONNECTING only after location permission is granted; a refusal leaves it
        // unchanged.
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(String permission) {
                applyState(CONNECTING);
                BloodPressureController.getInstance().connect();
            }

            @Override
            public void onError(String permission) {
                ToastUtil.showToast(getString(R.string.dialog_permissions_message));
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onClick(View v) {
        // The measure button acts by state. IDLE connects, READY starts, MEASURING stops, and
        // CONNECTING does nothing.
        if (v.getId() == R.id.btn_measure) {
            if (state == IDLE) {
                connect();
            } else if (state == READY) {
                BloodPressureController.getInstance().startMeasure();
            } else if (state == MEASURING) {
                BloodPressureController.getInstance().stopMeasure();
            }
        } else if (v.getId() == R.id.btn_mode) {
            switchMode();
        } else if (v.getId() == R.id.btn_save) {
            saveInput();
        } else if (v.getId() == R.id.btn_monitor) {
            startActivity(new Intent(activity, BDKPressureMeasureMonitorActivity.class));
        }
    }

    /**
     * 血压计的提示只由在前的页面显示：监护页在前时由监护页提示
     */
    private void tip(int resId) {
        if (isResumed()) ToastUtil.showToast(getString(resId));
    }

    @Override
    public void onBluetoothDisabled() {
        tip(R.string.tip_bp_monitor_open_ble);
        applyState(IDLE);
    }

    @Override
    public void onMeasuring() {
        // This only moves IDLE to CONNECTING and leaves every other state unchanged.
        if (state == IDLE) applyState(CONNECTING);
    }

    @Override
    public void onSerialNumber(String message) {
        // The name appears on screen at the next applyState, for example when onConnected moves to
        // READY.
        deviceName = message;
    }

    @Override
    public void onConnected() {
        applyState(READY);
    }

    @Override
    public void onMeasureStarted() {
        // A start event is honoured only from READY, so it is ignored while idle or connecting.
        if (state == READY) applyState(MEASURING);
    }

    @Override
    public void onRealtimePressure(BDKPressureData bloodPressure) {
        // Readings outside MEASURING are dropped. Since the first reading moves the state to
        // READY, one measurement saves at most one reading.
        if (bloodPressure == null || state != MEASURING) return;
        // The casts truncate; for example, 119.9 becomes 119.
        int systole = (int) bloodPressure.getSystolic();
        int diastole = (int) bloodPressure.getDiastolic();
        int pulse = (int) bloodPressure.getPulseRate();
        // For example, 120/80 with pulse 70 shows "120/80 70".
        resultText.setText(systole + "/" + diastole + " " + pulse);
        // The state returns to READY before the reading is saved.
        applyState(READY);
        saveReading(deviceName, bloodPressure.getCalendar(), systole, diastole, pulse);
    }

    @Override
    public void onStopped() {
        if (state == MEASURING) applyState(READY);
    }

    @Override
    public void onFinished() {
        // A successful reading has already left MEASURING, so a finish that still finds MEASURING
        // means no reading arrived.
        if (state != MEASURING) return;
        tip(R.string.tip_bp_measure_fail);
        applyState(READY);
    }

    @Override
    public void onUuid() {
        // Handled exactly like onFinished.
        onFinished();
    }

    @Override
    public void onEnergyTooLow() {
        tip(R.string.tip_bp_measure_energy_low);
        // The low-energy tip always shows, but the state only changes when a measurement was
        // running.
        if (state == MEASURING) applyState(READY);
    }

    @Override
    public void onConnectFailed() {
        tip(R.string.tip_bp_monitor_connect_fail);
        applyState(IDLE);
    }

    @Override
    public void onDeviceNotFound() {
        tip(R.string.tip_bp_monitor_not_found_device);
        applyState(IDLE);
    }

    @Override
    public void onSeriesError() {
        // Handled like a failed connection: a tip, then IDLE.
        onConnectFailed();
    }

    @Override
    public void onDisconnected() {
        // Clearing the name keeps a stale device name off the status line after a reconnect.
        deviceName = "";
        applyState(IDLE);
    }

    // 以下为动态监护的事件，由监护页处理
    @Override
    public void onBusy() {
    }

    @Override
    public void onSearchFinished() {
    }

    @Override
    public void onMeasureResult(List<BDKPressureData> pressures) {
    }

    @Override
    public void onMeasureFinished() {
    }

    @Override
    public void onUpgradeError() {
    }

    @Override
    public void onSpeakerState(boolean booleanSpeaker) {
    }

    @Override
    public void onLowEnergy() {
    }

    @Override
    public void onOverTime() {
    }

    @Override
    public void onMonitorStarted() {
    }
}
