/*
 * Runs a Bluetooth blood-pressure monitoring session screen, where every visible state is rebuilt
 * from per-user preferences whose keys are prefixed with userId. A tap on the search view is
 * dispatched by its current view type: it leads through Bluetooth, location and permission
 * requests to a device connect, or it configures a measurement, or it fetches stored records.
 * Controller events arrive through measureListener, which moves the search view between view
 * types, persists or clears the session keys, and on a result list saves each record locally
 * before uploading the batch. initData must run after bindViews, and userId must be set before any
 * preference key is read; the listener is registered in initData and unregistered in
 * onDestroyView.
 */
package com.jalvera.module.pressure.ui.measure.monitor;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LocationUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.base.BaseFragment;
import com.jalvera.lib.common.widget.BottomDialog;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.pressure.R;
import com.jalvera.module.pressure.control.BloodPressureController;
import com.jalvera.module.pressure.control.PressureMeasureListener;
import com.jalvera.module.pressure.database.PressureDataStore;
import com.jalvera.module.pressure.data.BDKPressureData;
import com.jalvera.module.pressure.data.BDKPressureMonitorData;
import com.jalvera.module.pressure.data.BKDPressureUploadData;
import com.jalvera.module.pressure.router.PressureNavigator;
import com.jalvera.module.pressure.widgets.BDKPressureSearch;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description :血压动态监测主页面
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BDKPressureMeasureMonitorFragment extends BaseFragment
        implements View.OnClickListener, BDKPressureSearch.OnSearchClickListener {

    private TextView serialText;
    private TextView tipsText;
    private TextView startText;
    private TextView startTimeText;
    private TextView intervalText;
    private Button cancelButton;
    private Button voiceButton;
    private TextView voiceStatusText;
    /**
     * Its view type acts as the screen's state machine: onSearchClick dispatches on it and
     * isMeasuring reads it, so every state change goes through applyViewType.
     */
    private BDKPressureSearch searchView;
    /**
     * Built on first use by getAlertDialog and then reused, so every dialog shown by this fragment
     * goes through this one builder instance.
     */
    private IosDialogBuilder alertDialog;
    /**
     * Prefix for every preference key read or written here; it stays empty until initData fills
     * it, so no key should be read before then.
     */
    private String userId = "";

    /**
     * Serial shown on screen. saveMeasureState persists it as the session device, refreshView sets
     * or empties it from preferences, and onDestroyView clears it.
     */
    private String serialNumber = "";
    /**
     * Holds the serial reported by onSerialNumber until onConnected applies it, because the
     * connected callback itself carries no serial.
     */
    private String pendingSerial = "";

    /**
     * Registered with the controller as its second listener in initData and replaced by null in
     * onDestroyView. It turns device events into view-type changes and into writes of the
     * persisted session state.
     */
    private PressureMeasureListener measureListener = new PressureMeasureListener() {
        @Override
        public void onBluetoothDisabled() {
            // The search view drops back to WAIT_CONNECT, so the next tap asks again for Bluetooth
            // to be enabled.
            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_open_ble));
            applyViewType(BDKPressureSearch.WAIT_CONNECT);
        }

        @Override
        public void onStopped() {

            // Rebuilds the whole screen from the persisted session keys, not from any in-memory
            // state.
            refreshView();
        }

        @Override
        public void onBusy() {

        }

        @Override
        public void onSearchFinished() {

        }

        @Override
        public void onConnected() {

            // Passes null for voice so the voice widgets are left untouched; the serial is the one
            // stored earlier by onSerialNumber.
            applySerialState(pendingSerial, null);
        }

        @Override
        public void onRealtimePressure(BDKPressureData bloodPressure) {//状态：实时血压

        }

        @Override
        public void onMeasureStarted() {

            // SEARCHING counts as busy in isMeasuring, so the cancel button does nothing while
            // this state is shown.
            applyViewType(BDKPressureSearch.SEARCHING);
        }

        @Override
        public void onMeasuring() {

            // Uses the same busy state as onMeasureStarted.
            applyViewType(BDKPressureSearch.SEARCHING);
        }

        @Override
        public void onMeasureResult(List<BDKPressureData> pressures) {//状态：测量结果

            // Reads the settings the session was started with. The defaults are hex strings: "18"
            // parses to 24 hours and "3C" to 60 minutes. The serial used here is the persisted
            // session serial, not the live connection's.
            String mLongTime = PrefsUtil.getString(activity, userId + "xyb_measure_longtime_", "18");
            String mInterval = PrefsUtil.getString(activity, userId + "xyb_measure_interval_", "3C");
            String mSerialNumber = PrefsUtil.getString(activity, userId + "xyb_sn_measure_", "");
            saveAndUploadRecords(mLongTime, mInterval, mSerialNumber, pressures);
            // Has to follow saveAndUploadRecords, because clearing resets the stored start time to
            // 0. The save step filters records by that start time, and with 0 every record would
            // pass.
            clearMeasureState();
        }

        @Override
        public void onSerialNumber(String message) {//状态：连接成功，回调序列号

            // Stored only; it is applied when onConnected fires.
            pendingSerial = message;
        }

        @Override
        public void onMeasureFinished() {

            // RECEIVING is also treated as busy by isMeasuring while the records are transferred.
            applyViewType(BDKPressureSearch.RECEIVING);
        }

        @Override
        public void onSeriesError() {//状态：设备不匹配

            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_series_error));
            // A device whose series does not match is disconnected right away.
            resetDevice();
        }

        @Override
        public void onConnectFailed() {//状态：连接失败

            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_connect_fail));
            resetDevice();
        }

        @Override
        public void onUuid() {

        }

        @Override
        public void onFinished() {

            resetDevice();
        }

        @Override
        public void onUpgradeError() {

        }

        @Override
        public void onSpeakerState(boolean booleanSpeaker) {//状态：设置喇叭

            voiceButton.setVisibility(View.VISIBLE);
            // The label names the action, not the state: when the speaker is on it reads "close
            // voice". toggleVoice and saveMeasureState both infer the speaker state from this
            // text.
            voiceButton.setText(booleanSpeaker ? activity.getString(R.string.bp_monitor_close_voice) : activity.getString(R.string.bp_monitor_open_voice));
            voiceStatusText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLowEnergy() {//状态：电量低，弹出提示

            getAlertDialog().setMessage(activity.getString(R.string.tip_bp_monitor_energy_dialog_msg))
                    .setPositiveButton(activity.getString(R.string.tip_bp_monitor_energy_dialog_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Confirming the low-battery warning retries configuration with
                            // energyEnable set to true, so the controller can go ahead despite low
                            // battery.
                            startMeasurement(true);
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.tip_bp_monitor_energy_dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Declining returns to START_MEASURE so that the next tap tries to
                            // start again.
                            applyViewType(BDKPressureSearch.START_MEASURE);
                        }
                    })
                    .show();
        }

        @Override
        public void onDeviceNotFound() {//状态：没有找到血压计设备

            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_not_found_device));
            refreshView();
        }

        @Override
        public void onOverTime() {//状态：测量超时

            String mLongTime = PrefsUtil.getString(activity, userId + "xyb_measure_longtime_", "18");
            // The stored duration is a hex hour count. With the default "18" the value is 24, so
            // the message ends in "24H". Every option in showLongTimeDialog stores a value that
            // parses with radix 16.
            int longTime = Integer.parseInt(mLongTime, 16);//总监测时间（单位：小时）
            String longTimeStr = longTime + "H";
            getAlertDialog().setMessage(activity.getString(R.string.tip_bp_monitor_over_time_dialog_msg) + longTimeStr)
                    .setPositiveButton(activity.getString(R.string.tip_bp_monitor_over_time_dialog_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Yes keeps the session going: saveMeasureState marks it active,
                            // stamps a new start time of now, stores the serial and then
                            // disconnects.
                            saveMeasureState();
                        }
                    })
                    .setNegativeButton(activity.getString(R.string.tip_bp_monitor_over_time_dialog_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // No drops the session: the flag, start time and serial keys are
                            // reset.
                            clearMeasureState();
                        }
                    })
                    .show();
        }

        @Override
        public void onDisconnected() {//状态：断开连接

            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_disconnect));
            // Any unexpected disconnect still ends in disconnect() on the controller, the same
            // path as every other error callback.
            resetDevice();
        }

        @Override
        public void onEnergyTooLow() {//状态：电量过低无法进行测量

            ToastUtil.showToast(activity.getString(R.string.tip_bp_measure_energy_low));
            resetDevice();
        }

        @Override
        public void onMonitorStarted() {

            // Once the device reports that monitoring has started, the session is persisted and
            // the link is dropped. A later reconnect with the same serial leads to RESULT_RECEVICE
            // in applySerialState.
            saveMeasureState();
        }
    };

    /**
     * Takes no arguments; all state comes from preferences and the controller singleton.
     */
    public static BDKPressureMeasureMonitorFragment newInstance() {

        return new BDKPressureMeasureMonitorFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //初始化视图
        View rootView = inflater.inflate(R.layout.bdk_pressure_measure_monitor_fragment, container, false);
        // Views must be bound before initData, because refreshView writes to them straight away.
        bindViews(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Cancels any upload still running, which works because uploadDynamicData tags its request
        // with this fragment.
        OkGo.getInstance().cancelTag(this);
        // The controller already had its listener set to null in onDestroyView, which runs before
        // this.
        measureListener = null;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Clears both serial fields and detaches the listener, so controller callbacks no longer
        // reach views that have been destroyed.
        serialNumber = "";
        pendingSerial = "";
        BloodPressureController.getInstance().setSecondListener(null);
    }

    /**
     * 切换视图
     *
     * @param viewType 视图类型
     */
    private void applyViewType(int viewType) {

        // Controller callbacks can arrive after the fragment is detached, so detached or unbound
        // states are ignored. Setting the type it already has is skipped, which avoids redrawing
        // the search view.
        if (isAdded() && searchView != null
                && searchView.getViewType() != viewType) {
            searchView.setViewType(activity, viewType);
        }
    }

    /**
     * 视图绑定
     *
     * @param rootView 父容器
     */
    private void bindViews(View rootView) {

        serialText = (TextView) rootView.findViewById(R.id.txt_serial);
        tipsText = (TextView) rootView.findViewById(R.id.txt_tips);
        startText = (TextView) rootView.findViewById(R.id.txt_start);
        startTimeText = (TextView) rootView.findViewById(R.id.txt_start_time);
        startTimeText.setOnClickListener(this);
        intervalText = (TextView) rootView.findViewById(R.id.txt_interval);
        intervalText.setOnClickListener(this);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        voiceButton = (Button) rootView.findViewById(R.id.btn_voice);
        voiceButton.setVisibility(View.INVISIBLE);
        voiceButton.setOnClickListener(this);
        voiceStatusText = (TextView) rootView.findViewById(R.id.tv_voice_status);
        voiceStatusText.setVisibility(View.INVISIBLE);
        searchView = (BDKPressureSearch) rootView.findViewById(R.id.view_measure_start);
        searchView.setOnSearchClickListener(this);
    }

    /**
     * 刷新视图
     */
    private void refreshView() {

        // A session counts as active only when the flag is true and a non-empty serial is stored;
        // a true flag with an empty serial shows the idle layout.
        boolean isMeasure = PrefsUtil.getBoolean(activity, userId + "xyb_isMeasure_", false);
        String deviceId = PrefsUtil.getStringOrNull(activity, userId + "xyb_sn_measure_");
        long startTime = PrefsUtil.getLong(activity, userId + "xyb_measure_time_", 0L);
        //语音状态的存储键
        boolean mVoice = PrefsUtil.getBoolean(activity, userId + "false");
        String mLongTime = PrefsUtil.getString(activity, userId + "xyb_measure_longtime_", "18");
        String mInterval = PrefsUtil.getString(activity, userId + "xyb_measure_interval_", "3C");

        // While a session is active, duration and interval are shown locked, and the cancel button
        // and session tips are visible.
        if (isMeasure && !TextUtils.isEmpty(deviceId)) {

            voiceStatusText.setText(mVoice ? "监护时语音状态： 开启" : "监护时语音状态： 关闭");
            voiceStatusText.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.INVISIBLE);
            serialNumber = deviceId;
            serialText.setText(serialNumber);
            // Hex to decimal for display: a stored "0c" shows as 12 followed by the hour label.
            startTimeText.setText(Integer.parseInt(mLongTime, 16) + activity.getString(R.string.bp_monitor_hour));
            // 0x00FFFFFF has zero alpha, so this removes the grey editable background and leaves
            // the field transparent.
            startTimeText.setBackgroundColor(0x00FFFFFF);
            startTimeText.setEnabled(false);
            intervalText.setText(Integer.parseInt(mInterval, 16) + activity.getString(R.string.bp_monitor_minute));
            intervalText.setBackgroundColor(0x00FFFFFF);
            intervalText.setEnabled(false);
            String tipString = activity.getString(R.string.bp_monitor_blood_pressure)
                    + deviceId + activity.getString(R.string.bp_monitor_monitoring);
            tipsText.setText(tipString);
            tipsText.setVisibility(View.VISIBLE);
            String startString = activity.getString(R.string.bp_monitor_start_time_label) + DateUtil.formatDateTimeMinute(startTime);
            startText.setText(startString);
            startText.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            // Both branches end at WAIT_CONNECT. A later connection moves the view on through
            // applySerialState.
            applyViewType(BDKPressureSearch.WAIT_CONNECT);
        } else {

            voiceStatusText.setVisibility(View.INVISIBLE);
            voiceButton.setVisibility(View.INVISIBLE);
            serialNumber = "";
            serialText.setText("--");
            startTimeText.setText(Integer.parseInt(mLongTime, 16) + activity.getString(R.string.bp_monitor_hour));
            startTimeText.setBackgroundResource(R.drawable.bdk_shape_grey_light_normal);
            startTimeText.setEnabled(true);
            intervalText.setText(Integer.parseInt(mInterval, 16) + activity.getString(R.string.bp_monitor_minute));
            intervalText.setBackgroundResource(R.drawable.bdk_shape_grey_light_normal);
            intervalText.setEnabled(true);
            tipsText.setVisibility(View.INVISIBLE);
            startText.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            applyViewType(BDKPressureSearch.WAIT_CONNECT);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {

        // userId has to be set before refreshView, since every key it reads starts with it.
        userId = PressureNavigator.getUserId(activity);
        refreshView();

        //添加监听
        BloodPressureController.getInstance().setSecondListener(measureListener);

        // 已连上血压计（测量器已得到序列号）时，按其序列号显示
        if (!TextUtils.isEmpty(BloodPressureController.getInstance().getSerialNumber())) {

            // When the controller already holds a serial, onSerialNumber and onConnected have
            // already fired. The state is therefore applied here, together with the current
            // speaker state.
            applySerialState(BloodPressureController.getInstance().getSerialNumber(), BloodPressureController.getInstance().isSpeakerOn());
        }
    }

    /**
     * 处理序列号相关的状态
     *
     * @param serial 序列号
     * @param voice  语音状态
     */
    private void applySerialState(String serial, Boolean voice) {

        // Decides what a connected serial means. With an active session it must match the stored
        // device, and the screen then offers fetching records. With no session it offers starting
        // a measurement.
        boolean isMeasure = PrefsUtil.getBoolean(activity, userId + "xyb_isMeasure_", false);
        String deviceId = PrefsUtil.getStringOrNull(activity, userId + "xyb_sn_measure_");

        if (isMeasure) {

            // Only the device that started the session may deliver its results. Any other serial
            // triggers the standby dialog and a disconnect.
            if (deviceId.equals(serial)) {

                if (voice != null) {

                    voiceStatusText.setText(voice ? "监护时语音状态： 开启" : "监护时语音状态： 关闭");
                    voiceStatusText.setVisibility(View.VISIBLE);
                    voiceButton.setVisibility(View.INVISIBLE);
                    // Persists the speaker state reported by the device under the shared voice
                    // key, so refreshView can show it later.
                    PrefsUtil.putBoolean(activity, userId + "false", voice);
                }

                serialNumber = serial;
                serialText.setText(serialNumber);
                // In RESULT_RECEVICE a tap runs stopMeasurement, which asks the controller for the
                // stored records.
                applyViewType(BDKPressureSearch.RESULT_RECEVICE);
            } else {

                getAlertDialog().setTitle(activity.getString(R.string.tip_bp_monitor_standby_dialog_title))
                        .setMessage(activity.getString(R.string.tip_bp_monitor_standby_dialog_msg))
                        .setNegativeButton(activity.getString(R.string.tip_bp_monitor_standby_dialog_confirm), null)
                        .disablePositive()
                        .show();
                resetDevice();
            }
        } else {

            if (voice != null) {

                // Without a session the voice toggle is offered; once a session is active, only
                // the read-only status text is shown.
                voiceButton.setText(voice ? activity.getString(R.string.bp_monitor_close_voice)
                        : activity.getString(R.string.bp_monitor_open_voice));
                voiceButton.setVisibility(View.VISIBLE);
                voiceStatusText.setVisibility(View.INVISIBLE);
            }

            serialNumber = serial;
            serialText.setText(serialNumber);
            // START_MEASURE makes the next tap call startMeasurement(false).
            applyViewType(BDKPressureSearch.START_MEASURE);
        }
    }

    /**
     * 保存血压记录到本地
     *
     * @param endLongTime 监测时长（十六进制，小时）
     * @param endInterval 测量间隔（十六进制，分钟）
     * @param deviceId    设备ID
     * @param groupID     记录组ID
     * @param time        记录时间
     * @param year        记录时间-年份
     * @param month       记录时间-月份
     * @param day         记录时间-天
     * @param systolic    收缩压
     * @param diastolic   舒张压
     * @param pulse       脉率
     * @param mStartTime  监测开始时间
     */
    private void saveMeasureRecord(String endLongTime, String endInterval, String deviceId, int groupID, String time, int year,
                                   int month, int day, int systolic, int diastolic, int pulse, long mStartTime) {

        // Logs the parsed values, including the hex settings turned to decimal, before the
        // systolic check.
        LogUtils.d(pageName, "保存获取到的存储数据：\n" +
                "mUserId:" + userId + "\n" +
                "groupId: " + groupID + "\n" +
                "systole: " + systolic + "\n" +
                "diastole: " + diastolic + "\n" +
                "diastole: " + diastolic + "\n" +
                "pulse: " + pulse + "\n" +
                "time: " + DateUtil.parseDateTime(time) + "\n" +
                "longTime: " + Integer.parseInt(endLongTime, 16) + "\n" +
                "interval: " + Integer.parseInt(endInterval, 16) + "\n" +
                "startTime: " + DateUtil.formatDateTime(mStartTime));

        // Records with systolic 0 are not stored locally, but saveAndUploadRecords still adds them
        // to the upload string.
        if (systolic != 0) {//收缩压为0的记录不保存

            // A new store object is created for each record saved.
            PressureDataStore dataStore = new PressureDataStore(activity);
            BDKPressureMonitorData newMonitorData = new BDKPressureMonitorData();
            newMonitorData.setTime(time);
            newMonitorData.setDeviceID(deviceId);
            newMonitorData.setSystole(systolic);
            newMonitorData.setDiastole(diastolic);
            newMonitorData.setPulse(pulse);
            newMonitorData.setUserID(userId);
            newMonitorData.setYear(year);
            newMonitorData.setMonth(month);
            newMonitorData.setDay(day);
            // The stamp is the record's formatted time parsed back by DateUtil.parseDateTime, kept
            // next to the text form.
            newMonitorData.setStamp(DateUtil.parseDateTime(time));
            newMonitorData.setGroupID(groupID);
            // Duration and interval are stored as decimal numbers; for example "1e" becomes 30
            // minutes and "0a" becomes 10 hours.
            newMonitorData.setInterval(Integer.parseInt(endInterval, 16));
            newMonitorData.setLongTime(Integer.parseInt(endLongTime, 16));
            newMonitorData.setStartTime(mStartTime);
            dataStore.insert(newMonitorData);
        }
    }

    /**
     * 上传血压动态监测数据至服务器
     *
     * @param endLongTime 监测时长（十六进制，小时）
     * @param endInterval 测量间隔（十六进制，分钟）
     * @param deviceId    设备ID
     * @param record      记录数据组
     */
    private void uploadDynamicData(String endLongTime, String endInterval, final String deviceId, final String record) {

        // Sends a whole batch in one request. The hex settings are turned to decimal before
        // sending, so "3c" is sent as "60".
        LogUtils.d(pageName, "本次上传数据：\n" +
                userId + "\n" + record + "\n" + deviceId + "\n"
                + Integer.parseInt(endLongTime, 16) + "\n" + Integer.parseInt(endInterval, 16));

        // Tagging the request with this fragment lets onDestroy cancel it.
        OkGo.post("http://api.pressure.example:8133/webs/app_jk/bp_dynamic_upload.jsp").tag(this)
                .params("userid", userId)
                .params("record", record)
                .params("bindingbpnumber", deviceId)
                .params("inspecttime", String.valueOf(Integer.parseInt(endLongTime, 16)))
                .params("measureperiod", String.valueOf(Integer.parseInt(endInterval, 16)))
                .execute(new StringCallback() {

                    @Override
                    public void onBefore(BaseRequest request) {

                        super.onBefore(request);
                        showLoading(null);
                    }

                    @Override
                    public void onAfter(String s, Exception e) {

                        super.onAfter(s, e);
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(String s, Call call, Response response) {

                        // The response is handled in order: an empty body gives a network-error
                        // toast, the literal "false" gives a receive-failure toast, and anything
                        // else is parsed as JSON.
                        s = s.trim();
                        LogUtils.d(pageName, "上传血压动态数据：" + s);
                        if (TextUtils.isEmpty(s)) {
                            ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_error));
                        } else if (s.equals("false")) {
                            ToastUtil.showToast(activity.getString(R.string.tip_bp_monitor_receive_fail));
                        } else {

                            BKDPressureUploadData uploadData;
                            try {
                                uploadData = new Gson().fromJson(s, BKDPressureUploadData.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                                uploadData = null;
                            }

                            if (uploadData == null) {
                                ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_error));
                            } else {

                                int result = uploadData.getResult();
                                String msg = uploadData.getMsg();
                                // Only result 1 counts as success. In both outcomes a non-empty
                                // server message is shown in place of the default text.
                                if (result == 1) {
                                    ToastUtil.showToast(TextUtils.isEmpty(msg) ? activity.getString(R.string.tip_bp_monitor_receive_success) : msg);
                                } else {
                                    ToastUtil.showToast(TextUtils.isEmpty(msg) ? activity.getString(R.string.tip_bp_monitor_receive_fail) : msg);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {

                        super.onError(call, response, e);
                        // Transport or HTTP failures all show the same network-error toast.
                        ToastUtil.showToast(activity.getResources().getString(R.string.tip_network_error));
                    }
                });
    }

    /**
     * 保存血压记录到本地和服务器
     *
     * @param endLongTime 监测时长（十六进制，小时）
     * @param endInterval 测量间隔（十六进制，分钟）
     * @param deviceId    设备ID
     * @param pressures   血压数据
     */
    private void saveAndUploadRecords(String endLongTime, String endInterval, String deviceId, List<BDKPressureData> pressures) {

        // A null or empty list does nothing at all, so no upload request is sent.
        if (pressures != null && pressures.size() >= 1) {

            PressureDataStore dataStore = new PressureDataStore(activity);
            // Every record in this batch shares one new group id. If the latest stored group is 4,
            // all records saved here get 5.
            int groupId = dataStore.queryLatestGroupId(userId) + 1;
            StringBuilder recordString = new StringBuilder();
            for (BDKPressureData pressure : pressures) {

                // Records older than the stored session start are skipped. When no session start
                // is stored, 0 is used and every record is kept.
                long startTime = PrefsUtil.getLong(activity, userId + "xyb_measure_time_", 0L);
                long pressureTime = pressure.getCalendar().getTimeInMillis();
                if (pressureTime >= startTime) {

                    // The device values are cast to int, which drops any fractional part.
                    int systolic = (int) (pressure.getSystolic());
                    int diastolic = (int) (pressure.getDiastolic());
                    int pulse = (int) (pressure.getPulseRate());
                    String time = DateUtil.formatDateTime(pressureTime);
                    // Takes the date part before the first space, then splits it on '-' into year,
                    // month and day; this depends on the layout DateUtil.formatDateTime produces.
                    String timeRegex = time.split(" ")[0];
                    String[] splitStrings = timeRegex.split("-");
                    int year = Integer.valueOf(splitStrings[0]);
                    int month = Integer.valueOf(splitStrings[1]);
                    int day = Integer.valueOf(splitStrings[2]);

                    //保存血压记录到本地
                    saveMeasureRecord(endLongTime, endInterval, deviceId, groupId,
                            time, year, month, day, systolic, diastolic, pulse, startTime);

                    // Each kept record is added as "systolic,diastolic,pulse,time#". For example,
                    // values 120, 80 and 70 become "120,80,70," followed by the time and "#".
                    recordString.append(systolic);
                    recordString.append(",");
                    recordString.append(diastolic);
                    recordString.append(",");
                    recordString.append(pulse);
                    recordString.append(",");
                    recordString.append(time);
                    recordString.append("#");
                }
            }

            //上传血压记录到服务器
            uploadDynamicData(endLongTime, endInterval, deviceId, recordString.toString());
        }
    }

    /**
     * 开始测量
     *
     * @param energyEnable 低电量提示中确认继续时为 true
     */
    private void startMeasurement(boolean energyEnable) {

        String mLongTime = PrefsUtil.getString(activity, userId + "xyb_measure_longtime_", "18");
        String mInterval = PrefsUtil.getString(activity, userId + "xyb_measure_interval_", "3C");
        // Passes the stored hex strings unchanged. The controller answers through measureListener,
        // for example with onLowEnergy, onMeasureStarted or onMonitorStarted.
        BloodPressureController.getInstance().configureMeasurer(mLongTime, mInterval, energyEnable);
    }

    /**
     * 搜索设备
     */
    private void startDeviceSearch() {

        // Reached only after Bluetooth, location and permission checks succeed. The results come
        // back through onSerialNumber and onConnected.
        BloodPressureController.getInstance().connect();
    }

    /**
     * 停止测试
     */
    private void stopMeasurement() {

        // Fetching records leads to onMeasureResult, which saves, uploads and then clears the
        // session.
        BloodPressureController.getInstance().fetchRecords();
    }

    /**
     * 声音开关
     */
    private void toggleVoice() {

        // The requested state is the opposite of what the label shows. If the label matches
        // neither string, nothing is sent. The device's answer comes back through onSpeakerState,
        // which relabels the button.
        if (voiceButton.getText().toString().equals(activity.getString(R.string.bp_monitor_open_voice))) {
            BloodPressureController.getInstance().setSpeakerEnabled(true);
        } else if (voiceButton.getText().toString().equals(activity.getString(R.string.bp_monitor_close_voice))) {
            BloodPressureController.getInstance().setSpeakerEnabled(false);
        }
    }

    /**
     * 断开连接
     */
    private void resetDevice() {

        // Every error path and every state save ends here.
        BloodPressureController.getInstance().disconnect();
    }

    /**
     * 弹出监测时长选择框
     */
    private void showLongTimeDialog() {

        // Each option stores a two-digit hex hour count and sets the label directly: "08" = 8,
        // "0a" = 10, "0c" = 12, "0e" = 14, "10" = 16, "12" = 18, "14" = 20, "16" = 22, "18" = 24.
        new BottomDialog.Builder(activity)
                .setTitle(activity.getString(R.string.bp_monitor_time), Color.GRAY)
                .addOption(activity.getString(R.string.bp_monitor_time_hour_8), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "08");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_8));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_10), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "0a");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_10));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_12), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "0c");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_12));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_14), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "0e");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_14));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_16), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "10");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_16));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_18), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "12");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_18));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_20), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "14");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_20));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_22), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "16");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_22));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_hour_24), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "18");
                                startTimeText.setText(activity.getString(R.string.bp_monitor_time_hour_24));
                            }
                        })
                .addOption("1小时测试", getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                // A one-hour test option, stored as "01" and labelled with a
                                // literal string instead of a resource.
                                PrefsUtil.putString(activity, userId + "xyb_measure_longtime_", "01");
                                startTimeText.setText("1小时");
                            }
                        })
                .create()
                .show();
    }

    /**
     * 弹出时间间隔选择框
     */
    private void showIntervalDialog() {

        // The interval options store hex minute counts: "0f" = 15, "1e" = 30, "3c" = 60 and "05" =
        // 5. Lowercase "3c" and the default "3C" both parse to 60.
        new BottomDialog.Builder(activity)
                .setTitle(activity.getString(R.string.bp_monitor_measure_interval), Color.GRAY)
                .addOption(activity.getString(R.string.bp_monitor_time_minute_15), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_interval_", "0f");
                                intervalText.setText(activity.getString(R.string.bp_monitor_time_minute_15));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_minute_30), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_interval_", "1e");
                                intervalText.setText(activity.getString(R.string.bp_monitor_time_minute_30));
                            }
                        })
                .addOption(activity.getString(R.string.bp_monitor_time_minute_60), getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_interval_", "3c");
                                intervalText.setText(activity.getString(R.string.bp_monitor_time_minute_60));
                            }
                        })
                .addOption("5分钟测试", getResources().getColor(R.color.pressure_word_blue),
                        new BottomDialog.OptionClickListener() {
                            @Override
                            public void onClick() {

                                PrefsUtil.putString(activity, userId + "xyb_measure_interval_", "05");
                                intervalText.setText("5分钟");
                            }
                        })
                .create()
                .show();
    }

    /**
     * 保存监测状态，包括正在监测、设备序列号、声音状态等
     */
    private void saveMeasureState() {

        // The start time written here is the moment of saving, and the record filter in
        // saveAndUploadRecords compares against it.
        PrefsUtil.putBoolean(activity, userId + "xyb_isMeasure_", true);
        PrefsUtil.putLong(activity, userId + "xyb_measure_time_", System.currentTimeMillis());
        PrefsUtil.putString(activity, userId + "xyb_sn_measure_", serialNumber);
        // The speaker state is read back from the button label: a "close voice" label means the
        // speaker is on, so true is stored.
        boolean isVoiceSwitched = voiceButton.getText().toString().equals(activity.getString(R.string.bp_monitor_close_voice));
        PrefsUtil.putBoolean(activity, userId + "false", isVoiceSwitched);
        // Disconnecting right after saving ends the live link while the session stays marked
        // active in preferences.
        resetDevice();
    }

    /**
     * 清除監測狀態，包括正在監測、設備序列號等
     */
    private void clearMeasureState() {

        // The flag, start time and serial are reset; the voice key is left as it is.
        PrefsUtil.putBoolean(activity, userId + "xyb_isMeasure_", false);
        PrefsUtil.putLong(activity, userId + "xyb_measure_time_", 0L);
        PrefsUtil.putString(activity, userId + "xyb_sn_measure_", "");
        // With Bluetooth on, the device is disconnected. The view is refreshed here only when
        // Bluetooth is off.
        if (BloodPressureController.getInstance().isBluetoothEnabled()) {
            resetDevice();
        } else {
            refreshView();
        }
    }

    /**
     * Creates the shared dialog builder on first call and returns the same instance after that.
     */
    private IosDialogBuilder getAlertDialog() {

        if (alertDialog == null) {
            alertDialog = new IosDialogBuilder(activity).build();
        }
        return alertDialog;
    }

    /**
     * 请求开启蓝牙
     */
    private void requestBluetoothEnable() {

        // First step of the connect chain: check BLE support, request Bluetooth with code 102,
        // then on API 23+ require location services before asking for the location permission. A
        // permission grant then starts the device search.
        if (!BloodPressureController.getInstance().isSupportBle()) {
            ToastUtil.showToast(activity.getString(R.string.tip_bp_measure_not_support_ble));
        } else {

            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForCallback(new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {

                    // The result code is not examined; Bluetooth is checked again, so a refusal
                    // simply ends the chain here.
                    if (BloodPressureController.getInstance().isBluetoothEnabled()) {

                        // Below API 23 the location-services check is skipped and the permission
                        // is requested directly.
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            if (!LocationUtil.isLocationEnabled(activity)) {

                                getAlertDialog().setTitle(activity.getString(R.string.dialog_gps_title))
                                        .setMessage(activity.getString(R.string.dialog_gps_message))
                                        .setPositiveButton(activity.getString(R.string.dialog_gps_confirm), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                requestLocationSettings();
                                            }
                                        })
                                        .setNegativeButton(activity.getString(R.string.dialog_gps_cancel), null)
                                        .show();
                            } else {
                                requestLocationPermission();
                            }
                        } else {
                            requestLocationPermission();
                        }
                    }
                }
            }, intent, 102);
        }
    }

    /**
     * 请求开启位置服务
     */
    private void requestLocationSettings() {

        // Opens the system location settings with request code 103. On return, location is checked
        // again instead of relying on the result code.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForCallback(new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {

                if (LocationUtil.isLocationEnabled(activity)) {
                    requestLocationPermission();
                } else {
                    getAlertDialog().setTitle(activity.getString(R.string.dialog_permissions_title))
                            .setMessage(activity.getString(R.string.dialog_permissions_message_gps))
                            .setNegativeButton(activity.getString(R.string.dialog_confirm), null)
                            .disablePositive()
                            .show();
                }
            }
        }, intent, 103);
    }

    //请求位置权限
    private void requestLocationPermission() {

        // Requests fine location. onComplete and onError both show a non-cancelable dialog whose
        // allow button calls this method again, so the request repeats until the permission is
        // granted or refused. Only onSuccess starts the device search.
        String permissions[] = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onComplete() {

                new AlertDialog.Builder(activity).setCancelable(false)
                        .setTitle(activity.getString(R.string.dialog_permissions_title))
                        .setMessage(activity.getString(R.string.dialog_permissions_message))
                        .setNegativeButton(activity.getString(R.string.dialog_permissions_refuse), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(activity.getString(R.string.dialog_permissions_allow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                requestLocationPermission();
                            }
                        })
                        .show();
            }

            @Override
            public void onSuccess(String permission) {

                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:

                        //开始搜索设备
                        startDeviceSearch();
                        break;
                }
            }

            @Override
            public void onError(String permission) {

                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:

                        new AlertDialog.Builder(activity).setCancelable(false)
                                .setTitle(activity.getString(R.string.dialog_permissions_title))
                                .setMessage(activity.getString(R.string.dialog_permissions_message))
                                .setNegativeButton(activity.getString(R.string.dialog_permissions_refuse), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(activity.getString(R.string.dialog_permissions_allow), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        requestLocationPermission();
                                    }
                                })
                                .show();
                        break;
                }
            }
        }, permissions);
    }

    @Override
    public void onSearchClick() {

        // WAIT_CONNECT starts the Bluetooth chain, START_MEASURE configures a measurement, and
        // RESULT_RECEVICE fetches records. Any other view type ignores the tap.
        switch (searchView.getViewType()) {
            case BDKPressureSearch.WAIT_CONNECT://开启蓝牙
                requestBluetoothEnable();
                break;
            case BDKPressureSearch.START_MEASURE://点击血压计：开始测量
                startMeasurement(false);
                break;
            case BDKPressureSearch.RESULT_RECEVICE://点击血压计：停止测量
                stopMeasurement();
                break;
        }
    }

    public boolean isMeasuring() {

        // A detached fragment or unbound view is reported as not busy.
        if (!isAdded() || searchView == null) {
            return false;
        }

        boolean isMonitoring = searchView.getViewType() == BDKPressureSearch.IN_MEASURE;
        boolean isMeasuring = searchView.getViewType() == BDKPressureSearch.SEARCHING;
        boolean isMeasure = searchView.getViewType() == BDKPressureSearch.RECEIVING;

        // Busy means the search view shows IN_MEASURE, SEARCHING or RECEIVING; every other type
        // returns false.
        return isMonitoring || isMeasuring || isMeasure;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.txt_start_time) {//选择测量时长

            showLongTimeDialog();
        } else if (v.getId() == R.id.txt_interval) {//选择测量间隔

            showIntervalDialog();
        } else if (v.getId() == R.id.btn_cancel) {//点击停止监测

            // Stopping is allowed only when not busy. The session state is cleared first, and then
            // a dialog confirms it; a tap while busy does nothing.
            if (!isMeasuring()) {
                clearMeasureState();
                getAlertDialog().setTitle(activity.getString(R.string.bp_monitor_dialog_title))
                        .setMessage(activity.getString(R.string.bp_monitor_dialog_message))
                        .setNegativeButton(activity.getString(R.string.bp_monitor_dialog_confirm), null)
                        .disablePositive()
                        .show();
            }
        } else if (v.getId() == R.id.btn_voice) {//声音开关

            // The device's reply through onSpeakerState updates the label.
            toggleVoice();
        }
    }
}
