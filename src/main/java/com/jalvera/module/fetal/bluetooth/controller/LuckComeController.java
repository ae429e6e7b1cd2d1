/*
 * Talks to a monitor over a classic Bluetooth RFCOMM socket and hands the raw bytes to a
 * FetalStreamManager, which parses frames and records audio. connect starts a SocketConnectThread.
 * Once the socket connects, message 2 on the handler starts a StreamReadThread, which copies
 * socket bytes into the manager's pipe, and a SamplePollThread, which every 250 ms turns the
 * newest parsed frame into a reading posted as message 8. Parsed frames arrive through
 * SampleListener into the shared samples list. Every event reaches the DataCallback through one
 * Handler, and init must precede connect.
 */
package com.jalvera.module.fetal.bluetooth.controller;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.module.fetal.bluetooth.stream.FetalStreamManager;
import com.jalvera.module.fetal.bluetooth.stream.FrameListener;
import com.jalvera.module.fetal.bluetooth.core.stream.frame.FrameHeader;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LuckComeController implements FetalController {

    private FetalStreamManager protocol = null;
    private SampleListener dataListener = null;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Standard Serial Port Profile service UUID that SocketConnectThread creates its socket
     * against.
     */
    private final static UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket socket = null;
    private OutputStream outputStream = null;
    private BluetoothDevice device = null;
    private FHRUtils.DataCallback callback = null;
    /**
     * Synchronized because SampleListener adds frames while SamplePollThread reads the newest one;
     * it keeps growing until disconnect clears it.
     */
    private List<FrameHeader> samples = Collections.synchronizedList(new ArrayList<FrameHeader>());

    private SocketConnectThread connectThread = null;
    private StreamReadThread readThread = null;
    private SamplePollThread pollThread = null;

    /**
     * Volatile because these flags are written on the handler thread and in disconnect but read in
     * the reader and poll loops; the reader also clears connected itself when reads fail.
     */
    private volatile boolean connected = false, working = false, recording = false; //连接状态
    private final LuckComeHandler handler = new LuckComeHandler(this);

    @Override
    public void release(){
        // Afterwards the controller holds no manager or callback, so using it again requires a
        // fresh init.
        protocol.release();
        this.protocol = null;
        dataListener = null;
        callback = null;
    }

    @Override
    public void init(@NonNull BluetoothDevice device, byte[] connectData, final  FHRUtils.DataCallback callback){
        // The listener is attached and the pipes opened before any bytes can arrive, since the
        // reader thread only starts after connect succeeds.
        this.protocol = new FetalStreamManager();
        dataListener = new SampleListener();
        protocol.setFrameListener(dataListener);
        protocol.openPipes();

        this.device = device;
        this.callback = callback;
    }

    @Override
    public void startRecording(File folder, String fileName) {
        this.protocol.startRecording(folder, fileName);
        this.recording = true;
        handler.sendEmptyMessage(6);
    }

    @Override
    public void connect() {
        // A new connect thread is built on first use or once the previous one has finished; the
        // stream manager is started alongside it without waiting for the socket.
        if (this.connectThread == null || this.connectThread.getState() == Thread.State.TERMINATED) this.connectThread = new SocketConnectThread(this.device);
        this.connectThread.start();
        this.protocol.start();
    }

    @Override
    public void disconnect() {
        this.connected = false;     // 连接标志量
        this.working = false;       // 工作标志量

        // Closing the socket also unblocks a reader stuck in read, which then throws and exits
        // because connected is already false.
        if (this.socket != null )
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        if ((connectThread != null) && this.connectThread.isAlive()) this.connectThread.interrupt();
        this.connectThread = null;

        if ((readThread != null) && this.readThread.isAlive()) this.readThread.interrupt();
        this.readThread = null;

        if ((pollThread != null) && this.pollThread.isAlive()) this.pollThread.interrupt();
        this.pollThread = null;

        this.protocol.stop();

        // Emptying samples makes the poll thread report the no-reading values on the next
        // connection until new frames arrive.
        this.samples.clear();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void stopRecording() {
        this.protocol.stopRecording();
        this.recording = false;
        handler.sendEmptyMessage(7);
    }

    @Override
    public boolean isRecording() {
        return recording;
    }


    /**
     * The weak reference lets a dropped controller be collected even with messages still queued;
     * those messages are then ignored.
     */
    private static final class LuckComeHandler extends Handler {

        private final WeakReference<LuckComeController> controllerRef;

        LuckComeHandler(LuckComeController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            LuckComeController controller = controllerRef.get();
            if (controller != null) controller.dispatchMessage(msg);
        }

    }

    /**
     * Codes 3 and 4 (socket creation or connection failure) both map to onResume, while 5 (read
     * failure) maps to onError.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:     // 开始连接
                LogUtils.log("LuckComeController", "开始连接");
                if (callback != null) callback.onStart();
                break;

            case 2:     // 连接完成
                LogUtils.log("LuckComeController", "连接完成");
                if (callback != null) callback.onPause();
                this.connected = true;      // 连接标志
                // 启动数据读取线程
                if (this.readThread == null) this.readThread = new StreamReadThread();
                this.readThread.start();
                this.working = true;        // 工作标志
                // 启动数据获取轮询线程
                if (this.pollThread == null) this.pollThread = new SamplePollThread();
                this.pollThread.start();
                break;

            case 3:     // 获取socket失败
                LogUtils.log("LuckComeController", "获取socket失败");
                if (callback != null) callback.onResume();
                break;

            case 4:     // socket连接失败
                LogUtils.log("LuckComeController", "socket连接失败");
                if (callback != null) callback.onResume();
                break;

            case 5:     // 读取数据失败
                LogUtils.log("LuckComeController", "读取数据失败");
                if (callback != null) callback.onError();
                break;

            case 6:     // 开始录制
                LogUtils.log("LuckComeController", "开始录制音频");
                if (callback != null) callback.onConnected();
                break;

            case 7:     // 结束录制
                LogUtils.log("LuckComeController", "结束录制音频");
                if (callback != null) callback.onDisconnected();
                break;

            case 8:     // 胎心数据更新
                FHRUtils.FHRData data = (FHRUtils.FHRData) msg.obj;
                if (callback != null) callback.onDataReceived(1, data);
                break;
            default:
                break;
        }
    }

    private class SocketConnectThread extends Thread {

        private BluetoothDevice device = null;
        BluetoothSocket socket = null;

        SocketConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Posted from this background thread so that onStart still runs on the handler's
            // thread.
            handler.sendEmptyMessage(1);
            try {
                this.socket = this.device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                handler.sendEmptyMessage(3);
                return;
            }
            // Published to the outer field so StreamReadThread and disconnect use the same socket.
            LuckComeController.this.socket = this.socket;

            // Discovery is stopped before connecting because an ongoing scan slows down the
            // connection attempt.
            if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            try {
                // 连接
                LuckComeController.this.socket.connect();
                handler.sendEmptyMessage(2);
            } catch (IOException e1) {
                handler.sendEmptyMessage(4);
            }

            // Requested whether or not connect succeeded; on an exception the field is set to
            // null.
            try {
                outputStream = LuckComeController.this.socket.getOutputStream();
            } catch (IOException e) {
                outputStream = null;
                e.printStackTrace();
            }
        }
    }

    private class StreamReadThread extends Thread {
        private InputStream inputStream = null;

        @Override
        public void run() {
            try {
                // If the stream can't be opened, connected is cleared, so the loop below is
                // skipped and the socket is closed.
                this.inputStream = socket.getInputStream();
            } catch (IOException e) {
                handler.sendEmptyMessage(4);
                connected = false;
            }

            byte[] buffer  = new byte[2048];
            int size = 0;

            // 连续读取失败次数
            int errorFlag = 0;
            while (connected) {
                try {
                    size = this.inputStream.read(buffer);
                    errorFlag = 0;
                } catch (Exception e) {
                    size = 0;
                    e.printStackTrace();
                    errorFlag++;
                }
                if (errorFlag > 100 || size < 0) {
                    handler.sendEmptyMessage(5);
                    connected = false;
                }
                // Only the bytes actually read are forwarded; a read of 37 bytes passes
                // buffer[0..36] to the pipe.
                if (protocol != null && size > 0)
                        protocol.writeToPipe(buffer, 0, size);
                try {
                    // Interrupting this 30 ms pause only ends it early; the loop still stops on
                    // connected.
                    sleep(30L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (socket != null)
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    private class SamplePollThread extends Thread {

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
                // Locks the list across the size check and the read of the last element, so a
                // concurrent add can't change it between the two calls.
                synchronized (samples) {
                    if (samples.size() > 0) {
                        // Only the newest frame is used: its byte3 fills the heart rate, level the
                        // device power and byte4 the signal value.
                        FrameHeader sample = samples.get(samples.size() - 1);
                        data.setFhr(sample.byte3);
                        data.setDevicePower(sample.level);
                        data.setFhrSignal(sample.byte4);
                    } else {
                        // With no frames yet, the reading is heart rate 0, signal 3 and power -1,
                        // the same values JumperController uses when it has no data.
                        data.setFhr(0);
                        data.setFhrSignal(3);
                        data.setDevicePower(-1);
                    }
                }
                msg.obj = data;
                handler.sendMessage(msg);
            }
        }
    }

    private class SampleListener implements FrameListener {
        @Override
        public void onFrame(FrameHeader sample) {
            LogUtils.log("LuckComeController", "有新数据产生，胎心率： "+sample.byte3+"; 信号强度： "+sample.byte4+"; 电量： "+(int) sample.level);
            samples.add(sample);
        }
    }
}
