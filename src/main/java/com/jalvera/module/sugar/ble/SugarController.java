/*
 * Finds and connects a sugar meter over BLE, then hands it to the protocol class that matches its
 * name. connect checks that Bluetooth is on. It then either connects straight to the last saved
 * MAC, when at least two failures in a row are recorded, or scans with an XTB name rule for up to
 * 8 seconds. BLE callbacks post codes to ControllerHandler, and dispatchMessage turns them into
 * SugarDeviceListener calls. 500 ms after a connect, it builds a GzDeviceProtocol or
 * WhDeviceProtocol, binds the same listener to it and starts it. The failure count and last MAC
 * persist in preferences.
 */
package com.jalvera.module.sugar.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SugarController {
    /**
     * Set through setListener before connect; the same object is passed to whichever protocol is
     * built.
     */
    private SugarDeviceListener listener = null;
    private final ControllerHandler handler = new ControllerHandler(this);
    /**
     * Null until a connected device's name matches a known model; disconnect and release skip it
     * while it is null.
     */
    private DeviceProtocol protocol = null;

    public void stopScan() {
        // Cancels only while a scan is running, so it does nothing otherwise.
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            BleManager.getInstance().cancelScan();
        }
    }

    public void setListener(@NonNull SugarDeviceListener listener) {
        this.listener = listener;
    }

    public void connect() {
        // With Bluetooth off, the listener gets onBleNotReady (code 0) and no scan starts.
        if (!isReady()) {
            sendMessage(0, null);
        } else {
            scanAndConnect();
        }
    }

    public void disconnect() {
        if (null != protocol) {
            protocol.disconnect();
        }
    }

    /**
     * Releases the protocol first so its queued events are dropped. It then clears this
     * controller's listener and queue and destroys the BleManager instance.
     */
    public void release() {
        if (null != protocol) {
            protocol.release();
        }

        listener = null;
        handler.removeCallbacksAndMessages(null);
        BleManager.getInstance().destroy();
    }

    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    public boolean isReady() {
        return BleManager.getInstance().isBlueEnable();
    }

    private static final class ControllerHandler extends Handler {
        private final WeakReference<SugarController> controller;

        ControllerHandler(SugarController c) {
            controller = new WeakReference<>(c);
        }

        @Override
        public void handleMessage(Message msg) {
            SugarController c = controller.get();
            if (null != c) {
                c.dispatchMessage(msg);
            }
        }
    }

    private void sendMessage(int what, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (null != obj) {
            msg.obj = obj;
        }

        handler.sendMessage(msg);
    }

    private void sendMessageDelayed(int what, Object obj, long delayMillis) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (null != obj) {
            msg.obj = obj;
        }
        handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Codes: 0 means Bluetooth off, 1 connection started, 4 no device found, 6 a connected device
     * in msg.obj, 7 connection failure and 8 disconnected.
     */
    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (null != listener) {
                    listener.onStartConnect();
                }
                break;
            }
            case 4:         //未扫描到设备
                if (null != listener) {
                    listener.onDeviceNotFound();
                }

                break;
            case 6: {
                BleDevice device = (BleDevice) msg.obj;
                if (null != device && null != device.getDevice()) {
                    String name = device.getName();
                    if (TextUtils.isEmpty(name)) {
                        if (null != listener) {
                            listener.onConnectFail();
                        }
                        break;
                    }

                    // The model is picked by name substring, checked in order: XTBA selects
                    // GzDeviceProtocol and XTBB selects WhDeviceProtocol. Any other name, an empty
                    // name or a missing device reports onConnectFail.
                    if (name.contains("XTBA")) {
                        protocol = new GzDeviceProtocol();
                    } else if (name.contains("XTBB")) {
                        protocol = new WhDeviceProtocol();
                    } else {
                        if (null != listener) {
                            listener.onConnectFail();
                        }
                        break;
                    }

                    if (null != protocol) {
                        // bind comes before start, because start uses the bound device.
                        protocol.bind(device, listener);
                        protocol.start();
                    }
                } else {
                    if (null != listener) {
                        listener.onConnectFail();
                    }
                }
                break;
            }
            case 7:
                if (null != listener) {
                    listener.onConnectFail();
                }
                break;
            case 0:
                if (null != listener) {
                    listener.onBleNotReady();
                }
                break;
            case 8:
                if (null != listener) {
                    listener.onDisconnected();
                }
                break;
        }
    }

    /**
     * Persisted so the count of consecutive failures carries over between runs; scanAndConnect
     * reads it to choose between a direct connect and a scan.
     */
    private void saveFailureCount(int curCount) {
        PrefsUtil.putInt(BaseApplication.getContext(), "sugar_continuous_failure_times", curCount);
    }

    private void saveLastMac(String lastMac) {
        PrefsUtil.putString(BaseApplication.getContext(), "sugar_last_connected_device_mac", lastMac);
    }

    private void scanAndConnect() {
        LogUtils.log("BSMController", "scanAndConnect");
        // After two or more recorded failures, and with a saved MAC, the count is reset to 0 and
        // the saved device is connected directly, skipping the scan. For example, two scans that
        // found nothing leave the count at 2, so the next connect goes straight to the last MAC.
        // If that direct attempt fails, the count rises to 1, so the following call scans again.
        if (getFailureCount() >= 2 && !TextUtils.isEmpty(getLastMac())) {
            saveFailureCount(0);
            BleManager.getInstance().connect(getLastMac(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    LogUtils.log("BSMController", "onStartConnect");
                    sendMessage(1, null);
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.log("BSMController", "onConnectSuccess");
                    // The device reaches dispatchMessage 500 ms later, which then builds and
                    // starts the protocol. The count reset and MAC save happen at once.
                    sendMessageDelayed(6, bleDevice, 500);

                    saveFailureCount(0);
                    saveLastMac(bleDevice.getMac());
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException e) {
                    LogUtils.log("BSMController", "onConnectFail：" + e.toString());
                    sendMessage(7, null);

                    int cnt = getFailureCount();
                    saveFailureCount(cnt + 1);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.log("BSMController", "onDisConnected：");
                    sendMessage(8, null);
                }
            });
        } else {
            // Scan rule with an XTB name filter and an 8000 ms timeout; scanAndConnect then
            // connects to the device it finds.
            BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder()
                    .setDeviceName(true, "XTB")
                    .setScanTimeOut(8000).build());

            BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    LogUtils.log("BSMController", "onScanStarted:" + success);

                    if (success) {
                        sendMessage(1, null);
                    } else {
                        sendMessage(7, null);
                    }
                }

                @Override
                public void onScanning(BleDevice bleDevice) {

                }

                @Override
                public void onScanFinished(BleDevice bleDevice) {
                    LogUtils.log("BSMController", "onScanFinished");
                    // A null result means the scan ended without a match, which counts as a
                    // failure just like a failed connect. A non-null result is only logged, since
                    // the connect callbacks report the outcome.
                    if (bleDevice == null) {
                        LogUtils.log("BSMController", "BleDevice == null");
                        sendMessage(4, null);

                        int cnt = getFailureCount();
                        saveFailureCount(cnt + 1);
                    } else {
                        LogUtils.log("BSMController", "BleDevice != null");
                    }
                }

                @Override
                public void onStartConnect() {
                    LogUtils.log("BSMController", "onStartConnect");
                    sendMessage(1, null);
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException e) {
                    LogUtils.log("BSMController", "onConnectFail：" + e.toString());
                    sendMessage(7, null);

                    int cnt = getFailureCount();
                    saveFailureCount(cnt + 1);
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.log("BSMController", "onConnectSuccess");
                    sendMessageDelayed(6, bleDevice, 500);

                    saveFailureCount(0);
                    saveLastMac(bleDevice.getMac());
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
                    LogUtils.log("BSMController", "onDisConnected：");
                    sendMessage(8, null);
                }
            });
        }
    }

    private int getFailureCount() {
        return PrefsUtil.getInt(BaseApplication.getContext(), "sugar_continuous_failure_times");
    }

    private String getLastMac() {
        return PrefsUtil.getString(BaseApplication.getContext(), "sugar_last_connected_device_mac");
    }
}
