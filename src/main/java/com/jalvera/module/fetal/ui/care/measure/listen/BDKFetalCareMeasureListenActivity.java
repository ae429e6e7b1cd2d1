/*
 * Runs a fetal-sound listening screen that connects to a Bluetooth device, records up to two
 * minutes of sound to external storage and uploads it. The device and scan record come from the
 * launching intent; readIntent binds BluetoothService, and onServiceConnected hands the device,
 * scan record and fhrCallback to the service before connecting. From then on the UI is driven by
 * fhrCallback: onConnected switches to the recording view, onPause returns to idle, and
 * onDisconnected checks the recorded file. recordPath, fileName, fileType and usedSeconds are set
 * by startRecording, checkRecordResult and showUsedTime, and then read by uploadVoice and
 * uploadData. Saving is a two-step upload: uploadData runs only after uploadVoice gets "true"
 * back.
 */
package com.jalvera.module.fetal.ui.care.measure.listen;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.DateUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.NetworkUtils;
import com.jalvera.lib.common.util.StatusBarUtils;
import com.jalvera.lib.common.widget.TitleView;
import com.jalvera.lib.common.widget.ToastUtil;
import com.jalvera.module.fetal.R;
import com.jalvera.module.fetal.prefs.FetalRouterApi;
import com.jalvera.module.fetal.bluetooth.controller.BluetoothService;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;
import com.jalvera.module.fetal.widgets.BDKFetalCountUpBoard;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 胎心胎音监护 胎音测量
 */
public class BDKFetalCareMeasureListenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Root folder on external storage; startRecording writes into its "/txb/sounds" subfolder, and
     * uploadData reports the file under that same relative path.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FetalCare";

    /**
     * 数据无能量次数
     */
    private int  noEnergyCount = 0;

    // 序列号
    private String seriesId = "";

    // 胎音倾听
    private ImageView gifListening;             // 胎音倾听动画
    private ImageView recordingBgView;          // 录制
    private BDKFetalCountUpBoard countUpBoard;     // 录制计时器
    private TextView recordTime1;               // 录制值
    private TextView recordTime2;               // 录制值
    /**
     * The selected flag doubles as the button's mode: setViewState(0) selects it so the next press
     * starts recording, and setViewState(1) clears it so the next press stops.
     */
    private Button listenButton;                // 胎音倾听开关
    private Button reButton;                    // 重录开关
    private Button saveButton;                  // 保存开关

    // 绑定设备
    private boolean serviceBound = false;        // 是否已绑定服务
    private BluetoothDevice bluetoothDevice;     // 蓝牙设备
    private BluetoothService bluetoothService;   // 蓝牙服务类
    private byte[] scanRecord;                   // 设备ScanRecord

    // 胎音倾听录音存储
    private String recordPath;                  // 录音文件存储路径
    private String fileName;                    // 文件名称
    /**
     * Chosen by checkRecordResult by probing which extension exists on disk, then reused by both
     * upload requests.
     */
    private String fileType;                    // 文件扩展名：耳机式多普勒的线路录音器录的是 .mp3，其余设备 .wav
    /**
     * Recorded length in seconds, capped at 120 by showUsedTime and sent as "clsc" by uploadData.
     */
    private int usedSeconds;

    /**
     * 蓝牙服务连接
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the service to return its LocalBinder. init must run before
            // connect so the service already holds the device, scan record and callback when the
            // link comes up.
            bluetoothService = ((BluetoothService.LocalBinder) iBinder).getService();
            bluetoothService.init(bluetoothDevice, scanRecord, fhrCallback);
            bluetoothService.connect();
        }
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Leaving this null makes a later startListening bind again instead of reconnecting.
            bluetoothService = null;
        }
    };

    /**
     * 蓝牙连接回调
     */
    FHRUtils.DataCallback fhrCallback = new FHRUtils.DataCallback() {
        @Override
        public void onStart() {
            showLoading(null);
        }

        @Override
        public void onDataReceived(int dataType, FHRUtils.FHRData data) {
            // Starts at -1 so unknown data types, negative progress or progress above 100 never
            // count as a zero-energy reading.
            int energy= -1;

            // Type 1 carries the device power directly. Type 2 carries a 0-100 progress that is
            // bucketed into levels 0-4: for example, 0 gives 0, 20 gives 1, 50 gives 2, 65 gives 3
            // and 90 gives 4.
            if (dataType == 1) {
                energy = data.getDevicePower();
            } else if (dataType == 2) {
                int progress = data.getPowerProgress();
                if (progress >= 0) {
                    if (progress == 0) {
                        energy = 0;
                    } else if (progress <= 28) {
                        energy = 1;
                    } else if (progress <= 57) {
                        energy = 2;
                    } else if (progress <= 71) {
                        energy = 3;
                    } else if (progress <= 100) {
                        energy = 4;
                    }
                }
            }
            // Zero readings add up across non-zero ones because the count is reset only in
            // onPause. The eighth zero reading shows a no-energy toast and closes the screen.
            if(energy == 0){
                noEnergyCount ++;
                if(noEnergyCount >= 8){
                    ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_no_energy));
                    finish();
                }
            }
        }

        @Override
        public void onPause() {
            // Returns the UI to idle, which re-selects the listen button, and restarts the
            // zero-energy count.
            hideLoading();
            setViewState(0);
            noEnergyCount = 0;
        }

        @Override
        public void onResume() {
            // This callback is handled as a connection failure: the loading dialog shown in
            // onStart is hidden and the screen closes.
            hideLoading();
            ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_device_connect_fail));
            finish();
        }

        @Override
        public void onError() {
            ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_device_connect_fail));
            finish();
        }

        @Override
        public void onConnected() {
            // State 1 also starts the 120-second count-up board, so the timer begins when the
            // device connects.
            setViewState(1);
        }

        @Override
        public void onDisconnected() {
            // Pausing first freezes the elapsed time that showUsedTime reads inside
            // checkRecordResult.
            countUpBoard.pause();
            checkRecordResult();
        }
    };

    /**
     * 设置录制界面状态
     *
     * @param state
     *  0：未录制
     *  1：录制中
     *  2：录音结束
     */
    private void setViewState(int state) {
        switch (state) {
            case 0:
                gifListening.setVisibility(View.VISIBLE);
                recordingBgView.setVisibility(View.INVISIBLE);
                countUpBoard.setVisibility(View.INVISIBLE);
                // checkRecordResult calls showUsedTime before setViewState(2), so the elapsed time
                // is read before this reset.
                countUpBoard.reset();

                listenButton.setVisibility(View.VISIBLE);
                listenButton.setSelected(true);
                listenButton.setText(activity.getString(R.string.tx_care_measure_listen_start));

                recordTime1.setVisibility(View.GONE);
                recordTime2.setVisibility(View.GONE);
                reButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;

            case 1:
                gifListening.setVisibility(View.INVISIBLE);
                recordingBgView.setVisibility(View.VISIBLE);
                countUpBoard.setVisibility(View.VISIBLE);
                // 120000 ms is a two-minute limit. When it is reached, stopRecording runs half a
                // second later through a Handler created on the thread running this listener.
                countUpBoard.start(120000L, new BDKFetalCountUpBoard.OnTimeLimitListener() {
                    @Override
                    public void onTimeLimitReached() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopRecording();
                            }
                        }, 500);
                    }
                });

                listenButton.setVisibility(View.VISIBLE);
                listenButton.setSelected(false);
                listenButton.setText(activity.getString(R.string.tx_care_measure_listen_stop));

                recordTime1.setVisibility(View.GONE);
                recordTime2.setVisibility(View.GONE);
                reButton.setVisibility(View.GONE);
                saveButton.setVisibility(View.GONE);
                break;

            case 2:
                gifListening.setVisibility(View.VISIBLE);
                recordingBgView.setVisibility(View.INVISIBLE);
                countUpBoard.setVisibility(View.INVISIBLE);
                countUpBoard.reset();

                listenButton.setVisibility(View.GONE);

                recordTime1.setVisibility(View.VISIBLE);
                recordTime2.setVisibility(View.VISIBLE);
                reButton.setVisibility(View.VISIBLE);
                saveButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // The title's back button and history text use this activity as their click listener, so
        // both end up in onClick. initViews must run before readIntent, because the Bluetooth
        // callbacks started there use these views.
        TitleView titleView = (TitleView) findViewById(R.id.fetal_care_measure_listen_title);
        titleView.setLeftImageButton(R.mipmap.bdk_arrow_left_white, this);
        titleView.setRightText(activity.getString(R.string.tx_care_measure_listen_history_data), this);
        titleView.setTitle(activity.getString(R.string.tx_care_measure_listen_title));

        gifListening = (ImageView) findViewById(R.id.gif_listening);
        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        Glide.with(this).load(R.drawable.bdk_fetal_care_measure_listening).apply(requestOptions).into(gifListening);

        recordingBgView = (ImageView) findViewById(R.id.img_recording_bg);
        countUpBoard = (BDKFetalCountUpBoard) findViewById(R.id.count_recording);
        recordTime1 = (TextView) findViewById(R.id.txt_record_time_1);
        recordTime2 = (TextView) findViewById(R.id.txt_record_time_2);
        listenButton = (Button) findViewById(R.id.btn_listen);
        listenButton.setOnClickListener(this);
        reButton = (Button) findViewById(R.id.btn_re);
        reButton.setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
    }

    /**
     * 获取传递过来的数据
     */
    private void readIntent() {
        // Intent keys must match what the launching screen puts in: series id, BluetoothDevice and
        // raw scan record bytes.
        seriesId = getIntent().getStringExtra("intent_key_series");
        bluetoothDevice = getIntent().getParcelableExtra("intent_key_device");
        if (bluetoothDevice == null) {
            finish();
        }
        scanRecord = getIntent().getByteArrayExtra("intent_key_scan_record");
        startListening();
    }


    /**
     * Without a bound service, this binds and the connection continues in onServiceConnected. With
     * a service that is not connected, disconnect then connect restarts the link; an already
     * connected service only gets a toast.
     */
    private void startListening() {
        if (bluetoothService == null) {
            bindDevice();
        } else {
            if (bluetoothService.isConnected()) {
                ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_device_connected));
            } else {
                bluetoothService.disconnect();
                bluetoothService.connect();
            }
        }
    }

    private void startRecording() {
        // Files go to rootDir + "/txb/sounds".
        File file = new File(rootDir + "/txb/sounds");
        // 创建文件夹
        if (!file.isFile()) {
            file.mkdirs();
        }
        // The name is "yy_", then the user id, then a compact timestamp, with no extension.
        // checkRecordResult later tries recordPath with ".wav" and then ".mp3". Each call,
        // including from the re-record button, makes a new name, so earlier recordings are not
        // overwritten.
        fileName = "yy_" + FetalRouterApi.getUserId(activity) + "_" + DateUtil.formatCompact(System.currentTimeMillis());
        recordPath = file.getPath() + "/" + fileName;
        // bluetoothService must be non-null here; the listen and re-record buttons are the only
        // callers.
        bluetoothService.startRecording(file, fileName);
    }

    /**
     * Returns without doing anything if the service has not connected yet or was never bound. The
     * resulting state change arrives through fhrCallback, not as a return value.
     */
    private void stopRecording() {
        if (bluetoothService == null) {
            return;
        }
        if (serviceBound) {
            bluetoothService.stopRecording();
        }
    }

    private void checkRecordResult() {
        // ".wav" wins if that file exists; otherwise ".mp3" is assumed even if it does not exist
        // either. File.length() returns 0 for a missing file, so that case goes to the failure
        // branch.
        fileType = new File(recordPath + ".wav").exists() ? ".wav" : ".mp3";
        File file = new File(recordPath + fileType);
        if (file.length() <= 0) {
            LogUtils.error(simpleName, "录制失败");
            setViewState(0);
            ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_convert_fail));
        } else {
            LogUtils.info(simpleName, "录制成功");
            showUsedTime();
            setViewState(2);
        }
    }

    /**
     * Formats the elapsed time as mm:ss. For example, 95 seconds gives minute 1 and second 35, so
     * "01:35"; anything above 120 is capped and shows "02:00".
     */
    private void showUsedTime() {
        usedSeconds = countUpBoard.getUsedTime();
        if (usedSeconds > 120) {
            usedSeconds = 120;
        }
        int minute = (usedSeconds / 60) % 60;
        int second = usedSeconds % 60;
        String minStr = (minute < 10) ? String.valueOf("0" + minute) : String.valueOf(minute);
        String secStr = (second < 10) ? String.valueOf("0" + second) : String.valueOf(second);
        recordTime2.setText(String.valueOf(minStr + ":" + secStr));
    }

    /**
     * 绑定蓝牙服务
     */
    private void bindDevice() {
        // BIND_AUTO_CREATE starts the service if it is not running. The service itself arrives
        // later, in onServiceConnected.
        bindService(new Intent(BDKFetalCareMeasureListenActivity.this, BluetoothService.class), serviceConnection, BIND_AUTO_CREATE);
        serviceBound = true;
    }

    /**
     * 解除绑定
     */
    private void unbindDevice() {
        // Called only from onDestroy and only while serviceBound is true, because unbinding a
        // connection that is not bound throws IllegalArgumentException.
        unbindService(serviceConnection);
        bluetoothService = null;
        serviceBound = false;
    }

    /**
     * The first upload step sends the recording as a multipart file together with the user id. The
     * trimmed reply "true" continues to uploadData, "false" shows the upload failure toast, and
     * any other non-empty reply is only logged. The tag lets onDestroy cancel the request.
     */
    private void uploadVoice() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
        } else {
            showLoading(null);
            OkGo.post("http://www.fetalcare.example:8133/webs/app_jk/sq/upfile_yyht.jsp")
                    .tag(this)
                    .isMultipart(true)
                    .params("userid", FetalRouterApi.getUserId(activity))
                    .params("file", new File(recordPath + fileType))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            hideLoading();
                            String result = body.trim();
                            Log.i(simpleName, "上传语音：" + result);
                            if(TextUtils.isEmpty(result)){
                                ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                            } else {
                                if(result.equals("false")){
                                    ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_upload_voice_fail));
                                } else if(result.equals("true")){
                                    uploadData();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception exception) {
                            super.onError(call, response, exception);
                            hideLoading();
                            ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                        }
                    });
        }
    }

    /**
     * The second upload step sends the recording's relative path as "ty", the intent's series id
     * as "txb_scxh" and the capped duration as "clsc". On "true" the screen goes back to idle so a
     * new recording can start.
     */
    private void uploadData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtil.showToast(getResources().getString(R.string.tip_network_none));
        } else {
            showLoading(null);
            OkGo.post("http://www.fetalcare.example:8133/webs/app_jk/sq/txb/up_txb_ty.jsp")
                    .tag(this)
                    .params("userid", FetalRouterApi.getUserId(activity))
                    .params("ty", "/txb/sounds/" + fileName + fileType)
                    .params("txb_scxh", seriesId)
                    .params("clsc", usedSeconds)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String body, Call call, Response response) {
                            hideLoading();
                            String result = body.trim();
                            LogUtils.debug(simpleName, "单独上传胎音数据:" + result);
                            if(TextUtils.isEmpty(result)){
                                ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                            } else {
                                if(result.equals("false")){
                                    ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_upload_voice_fail));
                                } else if (result.equals("true")){
                                    ToastUtil.showToast(activity.getString(R.string.tip_tx_measure_upload_voice_success));
                                    setViewState(0);
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception exception) {
                            super.onError(call, response, exception);
                            hideLoading();
                            ToastUtil.showToast(getResources().getString(R.string.tip_network_error));
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // The listen button's selected flag decides between start and stop. Re-record starts a
        // fresh recording under a new name, and save begins the two-step upload. The history text
        // opens the list screen and closes this one.
        if (v.getId() == R.id.btn_listen) {
            if (listenButton.isSelected()) {
                // 开始录制
                startRecording();
            } else {
                // 结束录制
                stopRecording();
            }
        } else if (v.getId() == R.id.btn_re) {
            startRecording();
        } else if (v.getId() == R.id.btn_save) {
            uploadVoice();
        } else if (v.getId() == R.id.left_imgBtn) {
            finish();
        } else if (v.getId() == R.id.right_text) {
            startActivity(new Intent(BDKFetalCareMeasureListenActivity.this, BDKFetalCareMeasureListenDataActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdk_fetal_care_measure_care_listen_activity);
        StatusBarUtils.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary),0);
        // 设置常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Views must exist before readIntent, since binding may lead to callbacks that change
        // them.
        initViews();
        readIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            unbindDevice();
        }
        // Cancels any pending uploadVoice or uploadData request, since both were tagged with this
        // activity.
        OkGo.getInstance().cancelTag(this);
    }
}
