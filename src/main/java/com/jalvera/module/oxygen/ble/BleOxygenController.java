/*
 * Finds or reconnects to a BLE oximeter, subscribes to its notifications and turns the packets
 * into listener callbacks. start() picks either a name-filtered scan or a direct connect to the
 * last saved device, using a consecutive-failure count kept in preferences. Every library callback
 * becomes a Message on ControllerHandler, so dispatchMessage and all listener calls run on the
 * Looper thread the controller was built on. A successful connect reaches notifyDevice only
 * through that queue. Events posted before setListener or after release() reach no listener.
 */
package com.jalvera.module.oxygen.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.CodecUtil;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Locale;

@TargetApi(18)
public class BleOxygenController {

    /** 测量成功 */
    private static final int MSG_MEASURE_SUCCESS = 10;
    /** 正在连接 */
    private static final int MSG_CONNECTING = 1;
    /** 搜索设备失败 */
    private static final int MSG_SCAN_FAILED = 4;
    /** 连接成功 */
    private static final int MSG_CONNECT_SUCCESS = 6;
    /** 连接失败 */
    private static final int MSG_CONNECT_FAILED = 7;
    /** 连接断开 */
    private static final int MSG_DISCONNECTED = 8;
    /** 波形图 */
    private static final int MSG_WAVEFORM = 11;
    /** 手机蓝牙未开启 */
    private static final int MSG_BLUETOOTH_DISABLED = 0;
    /** 扫描时匹配的设备名 */
    private static final String[] deviceNames = { "BleModule", "XBB" };
    /** 管理Controller生命周期的Handler */
    private final ControllerHandler handler = new ControllerHandler(this);
    /** 血氧仪连接情况 */
    private BleOxygenListener listener = null;
    /** 血氧的数据小数格式 */
    private DecimalFormat piFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    /** 当前连接的蓝牙设备 */
    private BleDevice device = null;

    /**
     * 蓝牙已开启时扫描并连接血氧仪，否则通知蓝牙未开启
     */
    public void start() {
        // When Bluetooth is off, only MSG_BLUETOOTH_DISABLED is posted. Nothing is scanned and the failure
        // count is left unchanged.
        if (!isBluetoothEnabled()) {
            sendMessage(MSG_BLUETOOTH_DISABLED, null);
        } else {
            scanAndConnect();
        }
    }

    /** 断开手机与血氧仪连接 */
    public void disconnect() {
        // Passes the device field, which is set only when MSG_CONNECT_SUCCESS is dispatched. If
        // the library flags this disconnect as active, the onDisConnected handlers post nothing
        // for it.
        BleManager.getInstance().disconnect(device);
    }

    /** 释放控制资源 */
    public void release() {
        // The listener is cleared and every queued message removed before the shared BleManager is
        // destroyed, so callbacks still in flight reach no listener.
        listener = null;
        handler.removeCallbacksAndMessages(null);
        BleManager.getInstance().destroy();
    }

    /** 手机是否支持低功耗蓝牙 */
    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    /** 手机蓝牙是否已开启 */
    public boolean isBluetoothEnabled() {
        return BleManager.getInstance().isBlueEnable();
    }

    /** 正在扫描时停止扫描 */
    public void stopScan() {
        // Cancels only while the library reports STATE_SCANNING, so calling this when idle or
        // connected does nothing.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * 获取连续连接失败的次数
     */
    private int getFailureCount() {
        // Counts consecutive failed scans and connects. scanAndConnect compares it with 2 to
        // choose between scanning and a direct reconnect.
        return PrefsUtil.getIntOrMinusOne(BaseApplication.getContext(), "oxygen_continuous_failure_times");
    }

    /**
     * 保存连续连接失败的次数
     */
    private void setFailureCount(int count) {
        PrefsUtil.putInt(BaseApplication.getContext(), "oxygen_continuous_failure_times", count);
    }

    /**
     * 保存上次成功连接的血氧仪MAC地址
     */
    private void saveLastDeviceMac(String mac) {
        // Written on every successful connect, whether by scan or direct, and read back as the
        // direct-connect target.
        PrefsUtil.putString(BaseApplication.getContext(), "oxygen_last_connected_device_mac", mac);
    }

    /**
     * 获取上次成功连接的血氧仪MAC地址
     */
    private String getLastDeviceMac() {
        // Null or empty forces the scan path in scanAndConnect.
        return PrefsUtil.getStringOrNull(BaseApplication.getContext(), "oxygen_last_connected_device_mac");
    }

    /** 发送消息 */
    private void sendMessage(int type, Object obj) {
        // Routing through the handler means the listener is called on the handler's thread,
        // whatever thread the BLE callback ran on. A null obj leaves msg.obj unset.
        Message msg = handler.obtainMessage();
        msg.what = type;
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessage(msg);
    }

    /** 延时发送消息 */
    private void sendMessageDelayed(int type, Object obj, long delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = type;
        if (obj != null) {
            msg.obj = obj;
        }
        // In the shown code this is used only to post MSG_CONNECT_SUCCESS 500 ms after a connect.
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /** 扫描设备并连接 */
    private void scanAndConnect() {
        LogUtils.info("BDKOxygenController", "scanAndConnect");
        // Scans while fewer than 2 consecutive failures are stored or no device is saved;
        // otherwise it connects straight to the saved device. Example: two scans find nothing and
        // the count goes 0, 1, 2. The next start() connects directly, and if that fails the count
        // becomes 1, so the start() after it scans again.
        if (getFailureCount() < 2 || TextUtils.isEmpty(getLastDeviceMac())) {
            // Only devices advertising one of deviceNames match, and the scan gives up after 8000
            // ms. A scan that matches nothing ends in onScanFinished with null.
            BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder().setDeviceName(true, deviceNames) // 只扫描指定广播名的设备
                    .setScanTimeOut(8000L) // 扫描超时时间
                    .build());
            BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    LogUtils.info("BDKOxygenController", "onScanStarted:" + success);
                    // A scan that fails to start is reported as a connect failure, not a scan
                    // failure, and leaves the failure count unchanged.
                    if (success) {
                        sendMessage(MSG_CONNECTING, null);
                    } else {
                        sendMessage(MSG_CONNECT_FAILED, null);
                        LogUtils.debug("aaa", "onScanStarted");
                    }
                }

                @Override
                public void onScanFinished(BleDevice bleDevice) {
                    // 扫描结束后没有找到蓝牙
                    LogUtils.info("BDKOxygenController", "onScanFinished");
                    // Only a scan that finds no device counts as a failure here. When a device is
                    // found, the connect callbacks report the outcome instead.
                    if (bleDevice == null) {
                        LogUtils.info("BDKOxygenController", "BleDevice == null");
                        sendMessage(MSG_SCAN_FAILED, null);
                        int failureCount = getFailureCount();
                        setFailureCount(failureCount + 1);
                    } else {
                        LogUtils.info("BDKOxygenController", "BleDevice != null");
                    }

                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                }

                @Override
                public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                    LogUtils.info("BDKOxygenController", "onConnectSuccess");
                    // The device reaches dispatchMessage 500 ms later, which stores it and starts
                    // notifyDevice. The listener gets no separate connected event, only another
                    // onConnecting.
                    sendMessageDelayed(MSG_CONNECT_SUCCESS, device, 500L);
                    // Success resets the count and remembers this device, so later starts keep
                    // scanning until two failures occur in a row.
                    setFailureCount(0);
                    saveLastDeviceMac(device.getMac());
                }

                @Override
                public void onConnectFail(BleDevice device, BleException exception) {
                    LogUtils.info("BDKOxygenController", "onConnectFail：" + exception.toString());
                    sendMessage(MSG_CONNECT_FAILED, null);
                    int failureCount = getFailureCount();
                    setFailureCount(failureCount + 1);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.info("BDKOxygenController", "onDisConnected");
                    // Only disconnects that the library does not flag as active reach the
                    // listener, as onDisconnected.
                    if (!isActiveDisConnected) {
                        sendMessage(MSG_DISCONNECTED, null);
                    }
                }

                @Override
                public void onStartConnect() {
                    LogUtils.info("BDKOxygenController", "onStartConnect");
                    sendMessage(MSG_CONNECTING, null);
                }
            });
        } else {
            // Reset before connecting, so one failed direct attempt leaves the count at 1 and the
            // next start() falls back to scanning.
            setFailureCount(0);
            BleManager.getInstance().connect(getLastDeviceMac(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    LogUtils.info("BDKOxygenController", "onStartConnect");
                    sendMessage(MSG_CONNECTING, null);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException e) {
                    LogUtils.info("BDKOxygenController", "onConnectFail：" + e.toString());
                    sendMessage(MSG_CONNECT_FAILED, null);
                    int failureCount = getFailureCount();
                    setFailureCount(failureCount + 1);
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.info("BDKOxygenController", "onConnectSuccess");
                    sendMessageDelayed(MSG_CONNECT_SUCCESS, bleDevice, 500L);
                    setFailureCount(0);
                    saveLastDeviceMac(bleDevice.getMac());
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.info("BDKOxygenController", "onDisConnected");
                    if (!isActiveDisConnected) {
                        sendMessage(MSG_DISCONNECTED, null);
                    }
                }
            });
        }
    }

    /**
     * 连接蓝牙成功，进行监听通知
     */
    private void notifyDevice() {
        // Runs on the handler thread after MSG_CONNECT_SUCCESS. It posts MSG_CONNECTING again,
        // then subscribes to the characteristic named by the two UUID strings on the stored
        // device.
        LogUtils.info("BDKOxygenController", "notifyDevice");
        sendMessage(MSG_CONNECTING, null);
        BleManager
                .getInstance()
                .notify(device,
                        "cdeacd80-5235-4c07-8846-93a37ee6b86d",
                        "cdeacd81-5235-4c07-8846-93a37ee6b86d",
                        new BleNotifyCallback() {
                            /**
                             * 通知返回数据
                             *
                             * 0x80 波形、0x81 血氧数据
                             */
                            @Override
                            public void onCharacteristicChanged(byte[] data) {
                                // Packets shorter than 11 bytes, and any first byte other than
                                // 0x80 or 0x81, are ignored. Neither case reads past index 10.
                                if (data.length >= 11) {
                                    switch (data[0]) {
                                        // -128 and -127 are 0x80 and 0x81 as signed Java bytes.
                                        case -128: {// 0x80波形
                                            // Bytes 1 to 10, ten samples, are copied into a new
                                            // array for the Bundle.
                                            byte[] waves = Arrays.copyOfRange(data, 1, 11);
                                            Bundle bundle = new Bundle();
                                            bundle.putByteArray("wave", waves);
                                            sendMessage(MSG_WAVEFORM, bundle);
                                            break;
                                        }
                                        case -127: {// 0x81血氧
                                            Bundle bundle = new Bundle();
                                            // sp and pulse are bytes 1 and 2 passed through
                                            // CodecUtil.byteToInt. These Bundle keys must match
                                            // the ones dispatchMessage reads.
                                            bundle.putInt("sp",
                                                    CodecUtil.byteToInt(data[1]));
                                            bundle.putInt("pulse",
                                                    CodecUtil.byteToInt(data[2]));
                                            // PI is byte 3 divided by 10 and rounded to one
                                            // decimal through piFormat, e.g. a converted value of
                                            // 27 gives 2.7. The Locale.US symbols keep the
                                            // separator a '.', which Float.parseFloat needs.
                                            bundle.putFloat("pi",
                                                    Float.parseFloat(piFormat
                                                            .format(CodecUtil.byteToInt(data[3]) / 10.0f)));
                                            // The measurement is queued before the id, so for each
                                            // 0x81 packet the listener sees onMeasured and then
                                            // onDeviceId.
                                            sendMessage(MSG_MEASURE_SUCCESS,
                                                    bundle);
                                            // The id joins the "XBB" prefix, byte 4 read as one
                                            // Latin-1 character, and bytes 5 to 8 turned into hex
                                            // text, parsed in base 16 and written back in decimal.
                                            String latin1 = CodecUtil.bytesToLatin1(new byte[]{data[4]});
                                            String numStr = String.valueOf(
                                                    Long.parseLong(CodecUtil.bytesToHex(Arrays.copyOfRange(data, 5, 9)), 16));

                                            if (!TextUtils.isEmpty(numStr)) {
                                                String encodedStr;
                                                // Example: bytes 00 00 30 39 give hex 00003039,
                                                // which is 12345. That is five digits, so it goes
                                                // through padLeft to width 8 before being appended.
                                                if (numStr.length() < 8) {// 可能ID码前面有0被去掉了，需要加进去
                                                    encodedStr = "XBB" + latin1
                                                            + CodecUtil
                                                            .padLeft(
                                                                    numStr,
                                                                    8);
                                                } else {
                                                    encodedStr = "XBB" + latin1
                                                            + numStr;
                                                }
                                                // 12 is the device-id code that dispatchMessage's
                                                // case 12 forwards to onDeviceId.
                                                sendMessage(12, encodedStr);
                                            }
                                            break;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNotifyFailure(BleException exception) {
                                LogUtils.info("BDKOxygenController", "onNotifyFailure: " + exception.toString());
                                // A failed subscription is reported as a connect failure. The
                                // failure count is not changed here.
                                sendMessage(MSG_CONNECT_FAILED, null);
                            }

                            @Override
                            public void onNotifySuccess() {
                                LogUtils.info("BDKOxygenController", "onNotifySuccess");
                            }
                        });
    }

    public void setListener(@NonNull BleOxygenListener listener) {
        this.listener = listener;
    }

    /**
     * 处理Controller收到的消息
     */
    private void dispatchMessage(Message msg) {
        // Every case except MSG_CONNECT_SUCCESS only forwards to the listener and does nothing
        // while the listener is null.
        switch (msg.what) {
            case MSG_BLUETOOTH_DISABLED:
                if (listener != null) {
                    listener.onBluetoothDisabled();
                }
                break;
            case MSG_CONNECTING:
                if (listener != null) {
                    listener.onConnecting();
                }
                break;
            case MSG_CONNECT_FAILED:
                if (listener != null) {
                    listener.onConnectFailed();
                }
                break;
            case MSG_CONNECT_SUCCESS:
                // The device field is assigned here even with no listener, so notification setup
                // and disconnect() depend on this message, not on the library callback.
                device = (BleDevice) msg.obj;
                notifyDevice();
                break;
            case MSG_SCAN_FAILED:
                if (listener != null) {
                    listener.onScanFailed();
                }
                break;
            case MSG_DISCONNECTED:
                if (listener != null) {
                    listener.onDisconnected();
                }
                break;
            case 12:
                String deviceId = (String) msg.obj;
                if (listener != null) {
                    listener.onDeviceId(deviceId);
                }
                break;
            case MSG_MEASURE_SUCCESS:
                if (listener != null) {
                    // The keys must match those written in notifyDevice's 0x81 branch.
                    Bundle bundle = (Bundle) msg.obj;
                    int sp = bundle.getInt("sp");
                    int pulse = bundle.getInt("pulse");
                    float pi = bundle.getFloat("pi");
                    listener.onMeasured(sp, pulse, pi);
                }
                break;
            case MSG_WAVEFORM:
                if (listener != null) {
                    Bundle bundle = (Bundle) msg.obj;
                    byte[] wave = bundle.getByteArray("wave");
                    listener.onWaveform(wave);
                }
                break;
        }
    }

    /**
     * 管理Controller生命周期的Handler静态子类以防止内存泄漏
     */
    private static final class ControllerHandler extends Handler {

        /**
         * Held weakly so a queued message does not keep the controller reachable. Once the
         * controller is collected, handleMessage drops messages.
         */
        private final WeakReference<BleOxygenController> controllerRef;

        ControllerHandler(BleOxygenController controller) {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            BleOxygenController controller = controllerRef.get();
            if (controller != null) {
                controller.dispatchMessage(msg);
            }
        }
    }
}
