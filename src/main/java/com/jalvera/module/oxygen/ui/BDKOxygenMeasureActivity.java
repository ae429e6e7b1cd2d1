/*
 * Runs a Bluetooth pulse-oximeter measurement screen. A tap on the search view goes through
 * Bluetooth enabling, location services (API 23 and up) and the fine-location permission, then
 * starts a BleOxygenController scan. Readings arriving in bleCallback are shown live and collected
 * into sample lists, and waveform bytes feed a line chart. A zero oxygen reading starts a 5-second
 * timer that aborts the session if zeros persist, while the search view's countdown ending
 * (onCountdownEnd) averages the samples and enables submission. The lock flags keep these two end
 * paths and late Bluetooth data from overlapping, and submitData posts the averages and resets on
 * a "true" reply.
 */
package com.jalvera.module.oxygen.ui;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.ActivityResultCallback;
import com.jalvera.lib.common.util.Callback;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LocationUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.oxygen.R;
import com.jalvera.module.oxygen.ble.BleOxygenController;
import com.jalvera.module.oxygen.ble.BleOxygenListener;
import com.jalvera.module.oxygen.router.UserIdProvider;
import com.jalvera.module.oxygen.ui.data.BDKOxygenDataActivity;
import com.jalvera.module.oxygen.widgets.BDKOxygenProgress;
import com.jalvera.module.oxygen.widgets.BDKOxygenSearch;
import com.clj.fastble.BleManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Response;

public class BDKOxygenMeasureActivity extends BaseActivity implements View.OnClickListener, BDKOxygenSearch.OnSearchClickListener {

    private TextView statusText;
    private BDKOxygenSearch searchView;
    private BDKOxygenProgress progressView;
    private LineChart waveChart;
    private Button submitButton;

    private BleOxygenController oxygenBleManager;
    private IosDialogBuilder loadingDialog;

    /**
     * True between startTimeout and either cancelTimeout or the timer's onFinish; onMeasured
     * checks it so a run of zero readings starts the timer only once.
     */
    private boolean timerRunning;
    /**
     * Created once in initTimeoutTimer and set to null in onPause when the activity finishes;
     * startTimeout and cancelTimeout both tolerate null.
     */
    private CountDownTimer timeoutTimer = null;

    /**
     * Only readings whose oxygen is non-zero are appended in onMeasured. Zero pulse or zero
     * perfusion values are skipped separately, so the three lists can differ in length.
     * onCountdownEnd averages them and resetMeasure clears them.
     */
    private List<Integer> oxygenSamples = new ArrayList<>();
    private List<Integer> pulseSamples = new ArrayList<>();
    private List<Float> perfusionSamples = new ArrayList<>();

    /**
     * The x value of each entry is the list size at the moment it is added, so x runs 0, 1, 2 and
     * so on without gaps; the chart's data set is given this same list.
     */
    private ArrayList<Entry> waveEntries = new ArrayList<>();

    /**
     * Averaged results written by onCountdownEnd and sent by submitData; resetMeasure sets them
     * back to zero.
     */
    private int oxygenValue;
    private int pulseValue;
    private float perfusionIndex;
    /**
     * Set while averaging when any oxygen sample is below 60 or any pulse sample is below 50; only
     * resetMeasure clears them.
     */
    private boolean hasOxygenError;
    private boolean hasPulseError;
    private String measureTime;
    private String deviceSerial;

    /**
     * Boxed Booleans that onMeasured unboxes, so they must be assigned before the first reading;
     * initTimeoutTimer sets both to false during onCreate. thirtySecLocked is held by the 5-second
     * abort and fiveSecLocked by onCountdownEnd.
     */
    private Boolean thirtySecLocked;
    private Boolean fiveSecLocked;
    /**
     * True when the latest reading was zero, and after a reset or a finished measurement, so the
     * next non-zero reading restarts the search view countdown.
     */
    private boolean lastZero;
    /**
     * Set by stopMeasure and cleared only once the location permission is granted and a scan has
     * started; while it is set, onMeasured drops every reading.
     */
    private boolean receiveDataLocked;

    /**
     * 蓝牙回调函数
     */
    BleOxygenListener bleCallback = new BleOxygenListener() {
        // Returns the search view to state 0, the only state in which onSearchClick starts a new
        // search.
        @Override
        public void onBluetoothDisabled() {
            ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_open_ble));

            setViewState(0);
        }

        @Override
        public void onConnecting() {
            setViewState(2);
        }

        @Override
        public void onConnectFailed() {
            LogUtils.debug(simpleName, "onConnectFail");
            ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_connect_fail));

            // stopMeasure disconnects and locks incoming data, and resetMeasure then clears
            // samples, timers and views.
            stopMeasure();
            resetMeasure();
        }

        @Override
        public void onDisconnected() {
            LogUtils.debug(simpleName, "onDisConnect连接断开");
            // Only resets the session. Unlike the failure callbacks it does not call stopMeasure,
            // so receiveDataLocked keeps its current value.
            resetMeasure();
        }

        @Override
        public void onMeasured(int oxygen, int pulse, float pi) {

            //5s倒计时任务或30s定时任务处理数据时，停止接收数据
            if (fiveSecLocked || thirtySecLocked || receiveDataLocked) {
                return;
            }

            LogUtils.debug(simpleName, "血氧：" + oxygen + "  ,脉率：" + pulse + "  ,灌注指数: " + pi);

            // Each accepted reading moves the view to state 3; setViewState does nothing when the
            // view is already in that state.
            setViewState(3);
            waveChart.setVisibility(View.VISIBLE);

            // Called before lastZero is updated, so it sees whether the previous reading was zero.
            // For readings 98, 0, 0, 97 after a reset: 98 starts the countdown and is stored; the
            // first 0 starts the 5-second timer; the second 0 does nothing more; 97 starts the
            // countdown again and clears lastZero, so the timer's onFinish later skips the abort.
            updateMeasureData(oxygen, pulse, pi);

            //当血氧出现0时：不添加数据，开启5秒倒计时任务
            if (oxygen == 0) {
                //本轮第一次接收到0时才开始5s计时
                if (!timerRunning && !lastZero) {
                    // The timer starts only on the first zero of a run and only when it is not
                    // already running.
                    startTimeout();
                }
                lastZero = true;

                //当血氧未出现0时：添加测量数据
            } else {
                lastZero = false;
                oxygenSamples.add(oxygen);

                if (pulse != 0) {
                    pulseSamples.add(pulse);
                }

                if (pi != 0) {
                    perfusionSamples.add(pi);
                }
            }
        }

        @Override
        public void onWaveform(byte[] waveBuf) {
            // Each signed byte (-128 to 127 in Java) becomes one chart point; the left axis is
            // fixed to 0..127.
            for (int i = 0; i < waveBuf.length; i++) {
                waveEntries.add(new Entry(waveEntries.size(), waveBuf[i]));
                updateChart();
            }
        }

        @Override
        public void onScanFailed() {
            LogUtils.debug(simpleName, "没有找到设备");
            ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_no_device));

            // Same cleanup as a failed connection.
            stopMeasure();
            resetMeasure();
        }

        @Override
        public void onDeviceId(String deviceId) {
            LogUtils.debug(simpleName, "得到序列号：" + deviceId);
            // Kept for the upload's serial parameter and shown in the status text; resetMeasure
            // blanks it.
            deviceSerial = deviceId;

            statusText.setTextColor(activity.getResources().getColor(R.color.oxygen_word_primary));
            statusText.setText("已连接" + deviceSerial);
        }
    };

    /**
     * 重置测量数据
     */
    private void resetMeasure() {
        // Returns values, sample lists, the timer and the views to the idle state. Called from
        // initViews at startup, on failures and disconnects, on leaving the screen, after a
        // 5-second abort and after a successful upload. It leaves receiveDataLocked and both
        // Boolean locks untouched.
        oxygenValue = 0;
        pulseValue = 0;
        perfusionIndex = 0;
        measureTime = "";
        deviceSerial = "";

        oxygenSamples.clear();
        pulseSamples.clear();
        perfusionSamples.clear();
        waveEntries.clear();

        hasOxygenError = false;
        hasPulseError = false;
        // Starting true means the first non-zero reading of the next session triggers the search
        // view countdown in updateMeasureData.
        lastZero = true;

        // State 0 is where onSearchClick accepts a new search.
        searchView.stopCountdown();
        searchView.setState(activity, 0);

        // cancelTimeout also clears timerRunning, so the next zero reading can start the timer
        // again.
        cancelTimeout();
        progressView.hide();
        waveChart.setVisibility(View.GONE);

        // The grey background marks that there is no result yet; onCountdownEnd switches it to the
        // primary style.
        submitButton.setBackgroundResource(R.drawable.bdk_selector_round_fill_grey);
        statusText.setTextColor(activity.getResources().getColor(R.color.oxygen_word_grey));
        statusText.setText(activity.getString(R.string.bo_measure_unconnected));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_oxygen_measure_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary),0);

        // The screen stays on while the activity is visible, so a measurement is not cut off by
        // the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Runs first so the lock flags, the Bluetooth controller and the timer exist before
        // initViews calls resetMeasure, which cancels that timer.
        initTimeoutTimer();
        initViews();
    }

    /**
     * 初始化5s倒计时任务
     */
    private void initTimeoutTimer() {

        thirtySecLocked = false;
        fiveSecLocked = false;
        // The controller is created here, inside the timer setup, so it exists before any view can
        // start a search.
        initBleManager();

        // A 5000 ms timer ticking every 1000 ms; onTick is empty, so only onFinish has any effect.
        timeoutTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The abort runs only when onCountdownEnd is not already finishing (fiveSecLocked
                // false) and the latest reading is still zero. If a non-zero reading arrived
                // during the 5 seconds, nothing is reset.
                timerRunning = false;
                if (!fiveSecLocked) {
                    if (lastZero) {
                        // Holding thirtySecLocked makes onMeasured drop data and onCountdownEnd
                        // skip its work while this handler stops and resets the session.
                        thirtySecLocked = true;
                        stopMeasure();
                        LogUtils.debug(simpleName, "5S倒计时结束\n5s处理开始"
                                + "isThirtyLocked:" + thirtySecLocked
                                + "\n5s处理开始isFiveLocked:" + fiveSecLocked
                                + "\n5s处理开始isLastZero:" + lastZero
                                + "\n5s处理开始isReceiveDataLocked:" + receiveDataLocked);
                        resetMeasure();
                        ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_error));

                        LogUtils.debug(simpleName, "5s倒计时执行复位完成");
                    }

                }

                // Released whether or not the abort ran, so the next session's countdown can
                // complete normally.
                thirtySecLocked = false;
                LogUtils.debug(simpleName, "5s处理结束" + "isThirtyLocked:" + thirtySecLocked + "\n5s处理结束isFiveLocked:" + fiveSecLocked
                        + "\n5s处理结束isLastZero:" + lastZero
                        + "\n5s处理结束isReceiveDataLocked:" + receiveDataLocked);
            }
        };
    }

    @Override
    public void onClick(View view) {

        //返回按钮
        if (view.getId() == R.id.left_imgBtn) {

            // The title bar back button tears the session down before closing, the same as the
            // hardware back key.
            stopMeasure();
            resetMeasure();
            finish();

            //历史按钮
        } else if (view.getId() == R.id.oxygen_measure_watch) {
            // History opens only when the view is not in one of the active states 1 to 3 checked
            // by isMeasuring.
            if (!isMeasuring()) {
                activity.startActivity(new Intent(activity, BDKOxygenDataActivity.class));
                MobclickAgent.onEvent(activity, "event_bo_data");
            } else {
                ToastUtil.showToast(activity.getString(R.string.tip_measure_stop_change_activity));
            }

            //提交按钮
        } else if (view.getId() == R.id.oxygen_measure_submit) {
            // Submitting needs state 4, which only onCountdownEnd sets, so averaged values exist
            // before upload.
            if (searchView == null || searchView.getViewType() != 4) {
                ToastUtil.showToast(activity.getString(R.string.tip_measure_submit_no_finish));
            } else {
                submitData();
                MobclickAgent.onEvent(activity, "event_bo_submit");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key after the same stop, reset and finish as the title
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            stopMeasure();
            resetMeasure();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleanup runs only when the activity is actually finishing. An ordinary pause keeps the
        // connection and timer alive; requests tagged with this activity are cancelled, and the
        // controller is stopped and released.
        if (this.isFinishing()) {

            OkGo.getInstance().cancelTag(this);
            cancelTimeout();
            timeoutTimer = null;

            if (oxygenBleManager != null) {
                oxygenBleManager.stopScan();
                oxygenBleManager.release();
                oxygenBleManager = null;
            }
        }
    }

    /**
     * 计算整数平均值(血氧、脉率)
     */
    private int calcIntAverage(int type, List<Integer> list) {

        // An empty or null list averages to 0, which later keeps the progress view unchanged.
        if (list == null || list.size() < 1) {
            return 0;
        }

        int sum = 0, count = list.size();
        for (int i = 0; i < count; i++) {
            // The sum is an int and the division truncates: samples 97, 98, 98 give 293 / 3 = 97.
            // Type 0 flags oxygen samples below 60, and type 1 flags pulse samples below 50.
            sum += list.get(i);
            if (type == 0 && list.get(i) < 60) {
                hasOxygenError = true;
            } else if (type == 1 && list.get(i) < 50) {
                hasPulseError = true;
            }
        }

        return sum / count;
    }

    /**
     * 计算浮点数值平均值(灌注指数)
     */
    private float calcFloatAverage(int type, List<Float> list) {

        if (list == null || list.size() < 1) {
            return 0;
        }

        float sum = 0;
        int count = list.size();
        for (int i = 0; i < count; i++) {
            sum += list.get(i);
            // onCountdownEnd passes type 2, so neither threshold check applies to perfusion
            // values.
            if (type == 0 && list.get(i) < 60) {
                hasOxygenError = true;
            } else if (type == 1 && list.get(i) < 50) {
                hasPulseError = true;
            }
        }

        // Rounds the mean to one decimal. US symbols guarantee a '.' separator that
        // Float.parseFloat accepts; for example 1.2, 1.3 and 1.5 average 1.333, which formats as
        // "1.3".
        return Float.parseFloat(new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US)).format(sum / count));
    }

    /**
     * 初始化界面元素
     */
    private void initViews() {
        TitleView titleView = findViewById(R.id.oxygen_measure_title);
        // The title's left image button routes to onClick, where its id triggers stop, reset and
        // finish.
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);

        titleView.setTitle(activity.getString(R.string.bo_measure_title));

        statusText = findViewById(R.id.oxygen_measure_status);
        searchView = findViewById(R.id.oxygen_measure_search);
        searchView.setOnSearchClickListener(this);
        progressView = findViewById(R.id.oxygen_measure_progress);
        waveChart = findViewById(R.id.oxygen_measure_chart);

        // Needs waveChart already looked up, because initChart configures it directly.
        initChart();

        findViewById(R.id.oxygen_measure_watch).setOnClickListener(this);
        submitButton = findViewById(R.id.oxygen_measure_submit);
        submitButton.setOnClickListener(this);

        // Puts the status text, search view, chart and submit button into their idle appearance.
        resetMeasure();
    }

    /**
     * 设置SearchView状态
     */
    private void setViewState(int numberType) {
        // Skips the call when the state is unchanged, so repeated readings do not set state 3
        // again and again.
        if (searchView != null && searchView.getViewType() != numberType) {
            searchView.setState(activity, numberType);
        }
    }

    /**
     * 更新图表数据
     */
    private void updateChart() {
        LineDataSet dataSet;

        // After initChart the data set already exists, so later calls take this branch, hand the
        // shared list over again and tell the chart its data changed.
        if (waveChart.getData() != null && waveChart.getData().getDataSetCount() > 0) {
            dataSet = (LineDataSet) waveChart.getData().getDataSetByIndex(0);
            dataSet.setValues(waveEntries);
            waveChart.getData().notifyDataChanged();
            waveChart.notifyDataSetChanged();
        } else {
            // Only reached on the first call, from initChart, when the chart has no data yet.
            dataSet = new LineDataSet(waveEntries, "wave");
            dataSet.setColor(activity.getResources().getColor(R.color.oxygen_bg_primary));
            dataSet.setLineWidth(1.5f);
            dataSet.setDrawCircles(false);
            dataSet.setDrawCircleHole(false);
            dataSet.setDrawValues(false);
            dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            dataSet.setCubicIntensity(0.2f);
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(activity.getResources().getDrawable(R.drawable.bdk_oxygen_measure_shape_gradient));

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(dataSet);

            LineData data = new LineData(dataSets);
            waveChart.setData(data);
        }

        // Equal minimum and maximum fix the visible window at 100 points. With 250 entries the
        // axis maximum becomes 350 and the view moves to x = 150, showing points 150 to 250; with
        // 100 or fewer it stays at 0.
        waveChart.setVisibleXRangeMinimum(100);
        waveChart.setVisibleXRangeMaximum(100);
        waveChart.getXAxis().setAxisMaximum(waveEntries.size() + 100);

        if (waveEntries.size() > 100) {
            waveChart.moveViewToX(waveEntries.size() - 100);
        } else {
            waveChart.moveViewToX(0);
        }
    }

    /**
     * 初始化表格
     */
    private void initChart() {
        waveChart.setDrawGridBackground(false);

        waveChart.getDescription().setEnabled(false);
        waveChart.setDescription(null);
        waveChart.setNoDataText("");

        // Touch stays on, but dragging, scaling, pinch zoom and highlighting are all off, so the
        // user cannot move the auto-scrolling window.
        waveChart.setTouchEnabled(true);
        waveChart.setDragEnabled(false);
        waveChart.setScaleXEnabled(false);
        waveChart.setScaleYEnabled(false);

        waveChart.setPinchZoom(false);
        waveChart.getAxisRight().setEnabled(false);

        waveChart.setHighlightPerTapEnabled(false);
        waveChart.setHighlightPerDragEnabled(false);

        XAxis xAxis = waveChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);

        xAxis.setTextColor(0xFFFFFF);

        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setEnabled(true);
        xAxis.setLabelCount(7, true);

        YAxis leftAxis = waveChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        // The fixed 0..127 range matches the largest positive byte value the waveform can produce.
        leftAxis.setAxisMaximum(127f);
        leftAxis.setAxisMinimum(0f);

        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);

        leftAxis.setTextColor(0xFFFFFF);
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setDrawZeroLine(false);

        Legend l = waveChart.getLegend();
        l.setEnabled(false);

        // Called with the empty list so a styled data set exists before the first waveform
        // arrives.
        updateChart();
    }

    /**
     * 是否处于连接、测量中的状态
     */
    private boolean isMeasuring() {
        // States 1, 2 and 3 count as connecting or measuring; 0 and 4 do not.
        if (searchView == null) {
            return false;
        } else {
            int numberType = searchView.getViewType();
            return (numberType == 1 || numberType == 2 || numberType == 3);
        }
    }

    /**
     * 初始化蓝牙管理
     */
    private void initBleManager() {
        // With no Bluetooth LE support the controller stays null; onSearchClick checks the same
        // support before calling requestBluetoothEnable, which uses the controller.
        if (BleManager.getInstance().isSupportBle()) {
            oxygenBleManager = new BleOxygenController();
            oxygenBleManager.setListener(bleCallback);
        }
    }

    /**
     * 搜索蓝牙
     */
    @Override
    public void onSearchClick() {
        // Taps are ignored outside state 0, so a running or finished session is not restarted from
        // the search view.
        if (searchView.getViewType() == 0) {
            if (BleManager.getInstance().isSupportBle()) {
                requestBluetoothEnable();
            } else {
                ToastUtil.showToast(activity.getString(R.string.tip_not_support_ble));
            }
        }
    }

    /**
     * 开始搜索蓝牙
     */
    private void startScan() {
        // Reached only from the location-permission success path.
        oxygenBleManager.start();
    }

    /**
     * 开启5s倒计时
     */
    private void startTimeout() {
        if (timeoutTimer != null) {
            // timerRunning is set only when the timer exists, which after onPause at finish it no
            // longer does.
            timeoutTimer.start();
            timerRunning = true;
        }
    }

    /**
     * 取消5s倒计时
     */
    private void cancelTimeout() {
        // Clears the flag even when there is no timer, so onMeasured can start a fresh one later.
        timerRunning = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * 将测得的数据更新到View中
     */
    private void updateMeasureData(int oxygen, int pulse, float perfusion) {
        // Live values are shown only in state 3, which onMeasured sets just before calling this.
        if (searchView != null && searchView.getViewType() == 3) {
            searchView.setData(false, oxygen, pulse, perfusion);

            if (oxygen != 0) {
                // The countdown starts on a non-zero reading that follows a zero or a reset, so a
                // measurement that recovers from a dropout begins its countdown again.
                if (lastZero) {
                    searchView.startCountdown();
                }
            }
        }
    }

    /**
     * 结束搜索
     */
    private void stopMeasure() {
        if (oxygenBleManager != null) {
            oxygenBleManager.disconnect();
        }
        // The lock stays set until requestLocationPermission succeeds and a new scan starts, so
        // late readings after a stop are ignored.
        receiveDataLocked = true;
    }

    /**
     * 30秒倒计时结束，取消5s倒计时并计算测量结果
     */
    @Override
    public void onCountdownEnd() {
        // Skipped while the 5-second abort holds thirtySecLocked. Setting fiveSecLocked stops the
        // timer's onFinish from also aborting and makes onMeasured drop readings while averages
        // are computed.
        if (!thirtySecLocked) {
            fiveSecLocked = true;
            stopMeasure();
            LogUtils.debug(simpleName, "30s倒计时结束\n30s处理开始"
                    + "isThirtyLocked:" + thirtySecLocked
                    + "\n30s处理开始isFiveLocked:" + fiveSecLocked
                    + "\n30s处理开始isReceiveDataLocked:" + receiveDataLocked);

            if (timerRunning) {
                cancelTimeout();
                LogUtils.debug(simpleName, "30s倒计时，取消5s倒计时");
            }
            measureTime = DateUtil.formatDateTime(System.currentTimeMillis());
            // Leaves lastZero true so the next session starts counting down on its first non-zero
            // reading.
            lastZero = true;
            setViewState(4);

            // Averaging also sets the error flags that the toast below reports.
            oxygenValue = calcIntAverage(0, oxygenSamples);
            pulseValue = calcIntAverage(1, pulseSamples);
            perfusionIndex = calcFloatAverage(2, perfusionSamples);

            if (searchView != null) {
                searchView.setData(true, oxygenValue, pulseValue, perfusionIndex);
            }

            waveChart.setVisibility(View.GONE);
            // An empty oxygen list averages to 0, and the progress view is then left as it was.
            if (oxygenValue > 0) {
                progressView.setProgress(oxygenValue);
            }

            submitButton.setBackgroundResource(R.drawable.bdk_selector_round_fill_primary);

            if (hasOxygenError || hasPulseError) {
                ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_data_error));
            }

            // Only fiveSecLocked is released; receiveDataLocked remains set from stopMeasure until
            // a new scan starts.
            fiveSecLocked = false;
            LogUtils.debug(simpleName, "30s处理结束" + "isThirtyLocked:" + thirtySecLocked + "\n30s处理结束isFiveLocked:" + fiveSecLocked
                    + "\n30s处理结束isReceiveDataLocked:" + receiveDataLocked);
        }
    }

    /**
     * 请求开启蓝牙
     */
    private void requestBluetoothEnable() {
        // The callback checks the adapter state rather than the result code, so it goes on
        // whenever Bluetooth ends up enabled. On API 23 and up with location services off, it
        // shows a dialog leading to settings; otherwise it asks for the permission at once. If
        // Bluetooth stays off, nothing further happens.
        if (!oxygenBleManager.isSupportBle()) {
            ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_not_support_ble));
        } else {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForCallback(new ActivityResultCallback() {
                @Override
                public void onResult(int requestCode, int resultCode, Intent data) {
                    if (oxygenBleManager.isBluetoothEnabled()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocationUtil.isLocationEnabled(activity)) {
                            getLoadingDialog()
                                    .setTitle(activity.getString(R.string.dialog_gps_title))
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
                    }
                }
            }, intent, 102);
        }
    }

    /**
     * 请求打开设置界面
     */
    private void requestLocationSettings() {
        // After the settings screen returns, location is checked again: when enabled the
        // permission request follows, and otherwise an informational dialog appears with only a
        // dismiss button.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForCallback(new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (LocationUtil.isLocationEnabled(activity)) {
                    requestLocationPermission();
                } else {
                    getLoadingDialog()
                            .setTitle(activity.getString(R.string.dialog_permissions_title))
                            .setMessage(activity.getString(R.string.dialog_permissions_message_gps))
                            .setNegativeButton(activity.getString(R.string.dialog_confirm), null)
                            .disablePositive()
                            .show();
                }
            }
        }, intent, 103);
    }

    /**
     * 请求系统权限
     */
    private void requestLocationPermission() {
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Only the fine-location permission is requested. Granting it starts the scan and lifts
        // receiveDataLocked; refusing it shows a non-cancelable dialog whose allow button asks
        // again, while refuse just dismisses it.
        requestPermissionsWithCallback(new Callback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(String permission) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION://获取定位权限，才能开启搜索
                        startScan();
                        receiveDataLocked = false;
                        break;
                }
            }

            @Override
            public void onError(String permission) {
                switch (permission) {
                    case Manifest.permission.ACCESS_FINE_LOCATION:
                        new AlertDialog.Builder(BDKOxygenMeasureActivity.this).setCancelable(false)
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

    /**
     * 提交数据
     */
    private void submitData() {

        // Without a network only a toast is shown, and the measured result stays in place for
        // another attempt.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
        } else {
            showLoading(null);

            // The request is tagged with this activity so onPause can cancel it when the screen
            // finishes; it sends the averaged values, measureTime and the device serial.
            OkGo.post("http://upload.example:8133/webs/app_jk/oximeter/sj_up.jsp")
                    .tag(this)
                    .params("userid", UserIdProvider.getUserId(activity))
                    .params("oxygen", oxygenValue)
                    .params("pulse", pulseValue)
                    .params("pi", perfusionIndex)
                    .params("measure_time", measureTime)
                    .params("oximeter_scxh", deviceSerial)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String response, Call call, Response responses) {
                            hideLoading();

                            // Only the trimmed body "true" counts as success. An empty body is
                            // treated as a network error and any other text as a rejected upload,
                            // in both cases keeping the result.
                            response = response.trim();
                            LogUtils.debug(simpleName, "上传血氧数据：" + response);

                            if (TextUtils.isEmpty(response)) {
                                ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                            } else {
                                if (response.equals("true")) {
                                    // Success clears the session and then calls stopMeasure, which
                                    // locks incoming data until the next scan.
                                    resetMeasure();
                                    stopMeasure();
                                    ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_submit_success));
                                } else {
                                    ToastUtil.showToast(activity.getString(R.string.tip_bo_measure_submit_fail));
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);

                            hideLoading();
                            ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                        }
                    });
        }
    }

    /**
     * Builds one dialog lazily and reuses it for the location prompts; each caller sets its own
     * title, message and buttons before showing it.
     */
    private IosDialogBuilder getLoadingDialog(){
        if (loadingDialog == null) {
            loadingDialog = new IosDialogBuilder(activity).build();
        }
        return loadingDialog;
    }
}
