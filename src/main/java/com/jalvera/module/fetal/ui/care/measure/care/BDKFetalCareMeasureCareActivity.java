/*
 * Runs one fetal heart monitoring session with the device passed in the intent. It binds
 * BluetoothService, which connects and reports through fhrCallback. When the controller signals
 * readiness through onPause, the session starts and recording begins. A Handler then samples the
 * latest heart rate every 0.5 s into fhrValues and redraws the chart. Each fetal-movement tap
 * records the sample index at that moment. When the board's timer ends or the user confirms
 * stopping, the samples, movements, timing and audio path go to the detail screen and this
 * activity closes.
 */
package com.jalvera.module.fetal.ui.care.measure.care;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.IosDialogBuilder;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.bluetooth.controller.BluetoothService;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.widgets.BDKFetalDigitalBoard;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 胎心监护：连接设备，实时显示胎心率、电量和胎心曲线，记录胎动，录制胎心音，监护结束后进入结果页
 */
public class BDKFetalCareMeasureCareActivity extends BaseActivity implements View.OnClickListener, BDKFetalDigitalBoard.OnBoardActionListener {
    // 录音根目录，录音名为 "/txb/sounds/..."
    public static String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FetalCare";
    // 一次监护的时长（秒）
    public static int careDuration = 1200;

    private BDKFetalDigitalBoard digitalBoard;
    private LineChart chart;
    private BluetoothDevice bluetoothDevice;
    private byte[] scanRecord;
    private String series;
    private BluetoothService bluetoothService;
    /**
     * Tracks whether bindService was called, so onDestroy unbinds only after a bind and only once.
     */
    private boolean serviceBound = false;
    /**
     * True from startCare until finishCare; it gates board rate updates, movement taps and
     * finishing.
     */
    private boolean caring = false;

    private int currentFhr = 0;                                 // 最新的胎心率
    private final List<Integer> fhrValues = new ArrayList<>();   // 每0.5秒一个胎心值
    private final List<Integer> fmPositions = new ArrayList<>(); // 胎动时对应的胎心值位置
    private String audioName;                                   // 录音文件名（不含扩展名）
    private final Handler sampler = new Handler();

    private final Runnable sampleTask = new Runnable() {
        @Override
        public void run() {
            addSample();
            // Reschedules itself, so sampling runs until removeCallbacks is called in startCare,
            // finishCare or onDestroy.
            sampler.postDelayed(this, 500);
        }
    };

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            bluetoothService = ((BluetoothService.LocalBinder) binder).getService();
            // Binding completes asynchronously, so the connection starts here, once the service
            // instance exists.
            bluetoothService.init(bluetoothDevice, scanRecord, fhrCallback);
            bluetoothService.connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bluetoothService = null;
        }
    };

    private final FHRUtils.DataCallback fhrCallback = new FHRUtils.DataCallback() {
        @Override
        public void onStart() {
            showLoading(null);
        }

        @Override
        public void onPause() {
            hideLoading();
            // 控制器在此回调之后才准备好设备（耳机式多普勒的录音器），准备好后再开始监护和录音
            sampler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing() || isDestroyed()) return; // 已关闭的页面不再开始监护
                    startCare();
                    onRecordSetting();
                }
            });
        }

        @Override
        public void onResume() {
            onError();
        }

        @Override
        public void onError() {
            hideLoading();
            ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_device_connect_fail));
            finish();
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onDataReceived(int resCode, FHRUtils.FHRData data) {
            // The latest rate is stored even when no session is running, so the first sample after
            // startCare uses a current value.
            currentFhr = data.getFhr();
            if (caring) {
                digitalBoard.setFhrValue(currentFhr);
            }
            int energy = -1;
            // Code 1 supplies the battery level directly. Otherwise a non-negative progress value
            // maps to 0-4: 50 gives 2 and 80 gives 4. A negative value leaves energy at -1.
            if (resCode == 1) {
                energy = data.getDevicePower();
            } else if (data.getPowerProgress() >= 0) {
                int progress = data.getPowerProgress();
                energy = progress == 0 ? 0 : progress <= 28 ? 1 : progress <= 57 ? 2 : progress <= 71 ? 3 : 4;
            }
            digitalBoard.setEnergyLevel(energy);
        }
    };

    /**
     * 开始一次监护：计时到 careDuration 秒时结束
     */
    private void startCare() {
        // Clearing both lists lets startCare restart a running session, as onTimeSetting does.
        fhrValues.clear();
        fmPositions.clear();
        // Care-time code 2 means a 2400 s (40 minute) session; 1 means 20 minutes.
        digitalBoard.setCareTime(careDuration == 2400 ? 2 : 1);
        digitalBoard.setStartTime(System.currentTimeMillis());
        digitalBoard.setStartTimeText(digitalBoard.getStartTime());
        // The board timer takes milliseconds, so 1200 s becomes 1,200,000 ms; onCareTimeEnd then
        // finishes the session.
        digitalBoard.startRecording(careDuration * 1000L);
        caring = true;
        // Removing the pending task first prevents a second sampling loop when a session restarts.
        sampler.removeCallbacks(sampleTask);
        sampler.postDelayed(sampleTask, 500);
    }

    private void addSample() {
        // A rate of 0 is still stored, so sample index follows elapsed time, but it is left out of
        // the average.
        fhrValues.add(currentFhr);
        int sum = 0;
        int count = 0;
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < fhrValues.size(); i++) {
            int value = fhrValues.get(i);
            // For example, samples 140, 0 and 150 give an integer average of 145 from the two
            // non-zero values.
            if (value > 0) {
                sum += value;
                count++;
            }
            // Only even-indexed samples are plotted, one point per second, with x equal to the
            // point count; 5 samples plot indices 0, 2 and 4 at x 0, 1 and 2.
            if (i % 2 == 0) {
                entries.add(new Entry(entries.size(), value));
            }
        }
        digitalBoard.setFhrAverage(count == 0 ? 0 : sum / count);
        LineDataSet dataSet = new LineDataSet(entries, "FHR bpm");
        dataSet.setColor(0xFFF83863);
        dataSet.setDrawCircles(false);
        dataSet.setDrawValues(false);
        // The chart data is rebuilt from every sample on each tick.
        chart.setData(new LineData(Collections.<ILineDataSet>singletonList(dataSet)));
        chart.invalidate();
    }

    /**
     * 结束监护，停止录音，进入结果页
     */
    private void finishCare() {
        // Lets only the first of the timer end and a stop request finish the session.
        if (!caring) return;
        caring = false;
        sampler.removeCallbacks(sampleTask);
        digitalBoard.stopCareTiming();
        if (bluetoothService != null && bluetoothService.isRecording()) {
            bluetoothService.stopRecording();
        }
        StringBuilder fhrData = new StringBuilder();
        for (int value : fhrValues) {
            // Samples are sent as comma-separated text, for example "140,0,150".
            if (fhrData.length() > 0) fhrData.append(',');
            fhrData.append(value);
        }
        // With no movement taps, the literal "none" is sent instead of an empty string.
        String fmData = "none";
        if (!fmPositions.isEmpty()) {
            fmData = TextUtils.join(",", fmPositions);
        }
        Intent intent = new Intent(activity, BDKFetalCareMeasureCareDetailActivity.class);
        intent.putExtra("intent_key_average", digitalBoard.getFhrAverage());
        intent.putExtra("intent_key_totalTime", digitalBoard.getCareTime());
        intent.putExtra("intent_key_fmCount", digitalBoard.getFmCount());
        intent.putExtra("intent_key_startTime", digitalBoard.getStartTime());
        intent.putExtra("intent_key_pregnantCount", PrefsUtil.getInt(activity, "tx_pregnant_count_" + FetalRouterApi.getUserId(activity), 0));
        intent.putExtra("intent_key_fhrData", fhrData.toString());
        intent.putExtra("intent_key_fmData", fmData);
        // Set only after a recording was started; otherwise no audio extras are sent.
        if (audioName != null) {
            // 耳机式多普勒的线路录音器录的是 MP3
            File audio = new File(baseDir + "/txb/sounds/" + audioName + ".wav");
            // Falls back to the .mp3 name when no .wav exists; the path is sent even if neither
            // file is present.
            if (!audio.exists()) audio = new File(baseDir + "/txb/sounds/" + audioName + ".mp3");
            intent.putExtra("intent_key_audioPath", audio.getPath());
            intent.putExtra("intent_key_audioName", audio.getName());
        }
        intent.putExtra("intent_key_series", series);
        startActivity(intent);
        finish();
    }

    private void confirmStop() {
        // With no session running or the full duration reached, stopping needs no confirmation;
        // finish() is called only if finishCare has not already finished the activity.
        if (!caring || digitalBoard.getCareTime() >= careDuration) {
            finishCare();
            if (!isFinishing()) finish();
            return;
        }
        // Otherwise the user must confirm; the negative button and cancelling both leave the
        // session running.
        new IosDialogBuilder(activity)
                .build()
                .setMessage(activity.getString(R.string.tip_tx_measure_care_stop))
                .setPositiveButton(activity.getString(R.string.tip_tx_measure_care_stop_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishCare();
                    }
                })
                .setNegativeButton(activity.getString(R.string.tip_tx_measure_care_stop_cancel), null)
                .setCancelable(true)
                .show();
    }

    @Override
    public void onTimeSetting() {
        // 切换 20/40 分钟，重新开始本次监护
        careDuration = careDuration == 2400 ? 1200 : 2400;
        // A running session restarts from zero with the new duration and its samples are
        // discarded; otherwise only the board label changes. careDuration is static, so the choice
        // carries over to later sessions in the same process.
        if (caring) startCare();
        else digitalBoard.setCareTime(careDuration == 2400 ? 2 : 1);
    }

    @Override
    public void onRecordSetting() {
        // Does nothing before the service is bound or while a recording runs, so repeated calls
        // still produce one file.
        if (bluetoothService == null || bluetoothService.isRecording()) return;
        File dir = new File(baseDir + "/txb/sounds");
        dir.mkdirs();
        // The name joins the user id and the compact current time; finishCare adds the file
        // extension later.
        String name = "yy_" + FetalRouterApi.getUserId(activity) + "_" + DateUtil.formatCompact(System.currentTimeMillis());
        audioName = name;
        bluetoothService.startRecording(dir, name);
        digitalBoard.startRecordCountdown();
    }

    @Override
    public void onRecordDone() {
        if (bluetoothService != null && bluetoothService.isRecording()) {
            bluetoothService.stopRecording();
        }
    }

    @Override
    public void onCareTimeEnd() {
        finishCare();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fm) {
            if (caring) {
                digitalBoard.incrementFmCount();
                // Records the number of samples so far, which is the index of the next sample; a
                // tap after 10 samples records 10.
                fmPositions.add(fhrValues.size());
            }
        } else if (v.getId() == R.id.btn_stop || v.getId() == R.id.left_imgBtn) {
            confirmStop();
        }
    }

    @Override
    public void onBackPressed() {
        confirmStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_measure_care_activity);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary), 0);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TitleView titleView = (TitleView) findViewById(R.id.fetal_care_measure_care_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setTitle(activity.getString(R.string.tx_care_measure_title));
        digitalBoard = (BDKFetalDigitalBoard) findViewById(R.id.txDigitalBoard);
        digitalBoard.setOnBoardClickListener(this);
        digitalBoard.setCareTime(careDuration == 2400 ? 2 : 1);
        chart = (LineChart) findViewById(R.id.chart);
        chart.setTouchEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMaximum(210);
        chart.getAxisLeft().setAxisMinimum(60);
        chart.getLegend().setEnabled(false);
        findViewById(R.id.btn_fm).setOnClickListener(this);
        findViewById(R.id.btn_stop).setOnClickListener(this);

        series = getIntent().getStringExtra("intent_key_series");
        scanRecord = getIntent().getByteArrayExtra("intent_key_scan_record");
        bluetoothDevice = getIntent().getParcelableExtra("intent_key_device");
        // Without a device there is nothing to connect, so the screen closes before binding.
        if (bluetoothDevice == null) {
            finish();
            return;
        }
        bindService(new Intent(this, BluetoothService.class), serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sampling loop and board timer even when the session never finished.
        sampler.removeCallbacks(sampleTask);
        digitalBoard.stopCareTiming();
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }
}
