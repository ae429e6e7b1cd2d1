/*
 * Bound Android service that lets a client in the same process drive one fetal heart monitor over
 * Bluetooth through a single FetalController. A client binds, calls getService on the returned
 * LocalBinder, and must then call init before anything else, because init creates the controller
 * and every other public method forwards to it without a null check. Unbinding disconnects the
 * controller, and destroying the service releases it.
 */
package com.jalvera.module.fetal.bluetooth.controller;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;

import java.io.File;

public class BluetoothService extends Service {

    private FetalController controller;

    /**
     * Hands out the enclosing service object itself, so bound clients call its methods directly
     * instead of going through IPC.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    public LocalBinder binder = new LocalBinder();

    public void connect(){ this.controller.connect(); }

    /**
     * 初始化蓝牙连接对象
     * @param device 蓝牙设备
     * @param connectData 连接数据
     * @param callback 回调
     */
    public void init(@NonNull BluetoothDevice device, byte[] connectData, FHRUtils.DataCallback callback){
        // Picks the controller by a substring of the device name: names containing TXBA or TXBB
        // get LuckComeController, and all others, TXBC included, get JumperController; each call
        // replaces the controller from any earlier call.
        String deviceName = device.getName();
        if (deviceName.contains("TXBA")){
            this.controller  = new LuckComeController();
        } else if (deviceName.contains("TXBB")) {
            this.controller  = new LuckComeController();
        } else if (deviceName.contains("TXBC")) {
            this.controller  = new JumperController();
        } else {
            this.controller  = new JumperController();
        }
        this.controller.init(device, connectData, callback);
    }

    /**
     * 开始音频录制
     * @param folder 音频文件保存目录
     * @param fileName 音频文件名称
     */
    public void startRecording(File folder, String fileName){ this.controller.startRecording(folder, fileName); }

    /**
     * 关闭连接
     */
    public void disconnect() { this.controller.disconnect(); }

    /**
     * 判断连接是否正常
     * @return 连接状态（true表示正常）
     */
    public boolean isConnected() { return this.controller.isConnected(); }

    /**
     * 判断是否正在音频录制
     * @return 录制状态（true表示正常录制）
     */
    public boolean isRecording() { return this.controller.isRecording(); }

    /**
     * 停止音频录制
     */
    public void stopRecording(){ this.controller.stopRecording(); }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.controller != null) this.controller.release();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // Guarded because a client may bind and unbind without ever calling init, which leaves
        // controller null.
        if (this.controller != null) disconnect();
        return super.onUnbind(intent);
    }
}
