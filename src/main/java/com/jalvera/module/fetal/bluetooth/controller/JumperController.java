/*
 * Drives a monitor through the ADFetalHeart library instead of a raw socket. Library callbacks,
 * the public methods and a background poll thread all post numbered messages to one Handler, which
 * forwards each event to the DataCallback on the handler's thread. After a successful connection,
 * the poll thread reads the library's latest heart rate every 250 ms until disconnect clears
 * working. init must run first because it obtains the library instance.
 */
package com.jalvera.module.fetal.bluetooth.controller;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;
import com.daltalix.data.FHRInfo;
import com.daltalix.fetalheart.ADFetalHeart;
import com.daltalix.fetalheart.ConnectCallback;
import com.daltalix.fetalheart.FinishCallback;

import java.io.File;
import java.lang.ref.WeakReference;

public class JumperController implements FetalController {

    private ADFetalHeart fetalHeart = null;
    private BluetoothDevice device = null;
    private byte[] connectData = null;
    private FHRUtils.DataCallback callback = null;
    private FhrPollThread dataThread = null;


    /**
     * connected backs isConnected, working keeps the poll thread looping, and disconnect clears
     * both.
     */
    private boolean connected = false, working = false; //连接状态

    /**
     * Built on the constructing thread's Looper; codes are 1 start, 2 connected, 3 failed or
     * dropped, 6 and 7 recording started and finished, 8 new reading.
     */
    private final JumperHandler handler = new JumperHandler(this);
    /**
     * Library connection results become messages so they reach the DataCallback on the handler
     * thread like every other event.
     */
    private ConnectCallback connectCallback = new ConnectCallback() {
        @Override
        public void onConnectFail(boolean isExpire) {
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onConnectSuccess(BluetoothDevice device) {

            handler.sendEmptyMessage(2);
        }
    };

    @Override
    public void release(){
        // Detaches the connect callback first, so results that arrive while the library shuts down
        // are no longer posted.
        fetalHeart.setConnectCallback(null);
        fetalHeart.stopWork();
        fetalHeart.onDestroy();
    }

    /**
     * Holds the controller weakly so queued messages don't keep a discarded controller alive; once
     * it is collected, messages are dropped.
     */
    private static final class JumperHandler extends Handler {

        private final WeakReference<JumperController> controllerRef;

        JumperHandler(JumperController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            JumperController controller = controllerRef.get();
            if (controller != null) controller.dispatchMessage(msg);
        }

    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:     // 开始连接
                LogUtils.log("JumperController", "开始连接");
                if (callback != null) callback.onStart();break;

            case 2:     // 连接成功
                LogUtils.log("JumperController", "连接完成");
                if (callback != null) callback.onPause();
                // The library is prepared and started only after the link is up, and the flags are
                // set before the poll thread starts so its loop condition already holds; a thread
                // still alive from earlier is reused, not doubled.
                fetalHeart.prepare();
                fetalHeart.startWork(true);
                connected = true;   // 连接标志
                working = true;     // 工作标志
                if (this.dataThread == null || !this.dataThread.isAlive()) {
                    this.dataThread = new FhrPollThread();
                    this.dataThread.start();
                }
                    break;

            case 3:         // BLE连接失败或断开
                LogUtils.log("JumperController", "BLE连接失败或断开");
                if (callback != null) callback.onError();
                break;


            case 6:     // 开始录制
                LogUtils.log("JumperController", "开始录制音频");
                if (callback != null) callback.onConnected();
                break;

            case 7:     // 结束录制
                LogUtils.log("JumperController", "结束录制音频");
                if (callback != null) callback.onDisconnected();
                break;

            case 8:     // 胎心数据更新
                FHRUtils.FHRData data = (FHRUtils.FHRData) msg.obj;
                if (callback != null) callback.onDataReceived(2, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void init(@NonNull BluetoothDevice device, byte[] connectData, FHRUtils.DataCallback callback){
        this.fetalHeart = ADFetalHeart.getInstance(BaseApplication.getContext());
        this.fetalHeart.setMode(2);
        this.fetalHeart.setConnectCallback(this.connectCallback);

        this.device = device;
        this.connectData = connectData;
        this.callback = callback;
    }

    @Override
    public void startRecording(File folder, String fileName) {
        // Joins folder path and name with a slash, e.g. /sdcard/fhr and a.wav give
        // /sdcard/fhr/a.wav; message 6 is posted right after recording starts, message 7 only when
        // the library reports the file finished.
        this.fetalHeart.setFile(folder.getPath() + '/' + fileName);
        this.fetalHeart.setFinishCallback(new FinishCallback() {
            @Override
            public void onFinish(String path) {
                handler.sendEmptyMessage(7);
            }
        });
        this.fetalHeart.startRecording(); //开始录制胎心音频
        this.handler.sendEmptyMessage(6);
    }

    @Override
    public void connect() {
        // Message 1 is queued before the library connect call, so onStart reaches the callback
        // ahead of any success or failure message.
        this.handler.sendEmptyMessage(1);
        this.fetalHeart.connect(this.device, connectData);
    }

    @Override
    public void disconnect() {
        // Flags are cleared first so the poll loop ends even if the interrupt only cuts short its
        // sleep; that thread may still post one last reading after this returns.
        this.connected = false;
        this.working = false;

        if ((this.dataThread != null) && this.dataThread.isAlive()) this.dataThread.interrupt();
        this.dataThread = null;

        if (this.fetalHeart.isRecording()) this.fetalHeart.stopRecording();
        this.fetalHeart.stopWork();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void stopRecording() {
        this.fetalHeart.stopRecording();
    }

    @Override
    public boolean isRecording() {
        return this.fetalHeart.isRecording();
    }

    private class FhrPollThread extends  Thread {

        @Override
        public void run() {
            while (working) {

                try {
                    sleep(250L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = handler.obtainMessage();
                msg.what = 8;
                FHRUtils.FHRData data = new FHRUtils.FHRData();
                FHRInfo fhrInfo = fetalHeart.getFHRInfo();
                // No reading from the library is reported as heart rate 0, signal 3 and power -1.
                if (fhrInfo == null) {
                    data.setFhr(0);
                    data.setFhrSignal(3);
                    data.setPowerProgress(-1);
                } else {
                    LogUtils.log("JumperController", "有新数据产生，胎心率： "+fhrInfo.getFhr()+"; 电量百分比： "+fhrInfo.getDevicePower()+";"+"档位："+fhrInfo.getRealDevicePower());
                    // Heart rates of 0 or 1 give signal 1 and anything higher gives 3, e.g. 140
                    // gives 3.
                    int fhrSignal = fhrInfo.getFhr() <= 1 ? 1 : 3;
                    data.setFhr(fhrInfo.getFhr());
                    data.setFhrSignal(fhrSignal);
                    // The headset Doppler (line mode) reports no battery: unknown, as with no reading.
                    data.setPowerProgress(fetalHeart.isHaveToco() ? fhrInfo.getDevicePower() : -1);
                }
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }
    }
}
