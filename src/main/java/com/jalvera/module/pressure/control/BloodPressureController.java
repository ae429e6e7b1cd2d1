/*
 * Connects the app to a supported blood-pressure monitor over BLE and hands later measurement work
 * to a model-specific MeasurementController. connect() checks that Bluetooth is on.
 * scanAndConnect() then either scans by device name or, after two or more recorded consecutive
 * failures with a saved MAC, reconnects straight to that MAC; the failure count and MAC are stored
 * through PrefsUtil. BLE callbacks only post messages to a handler, and dispatchMessage turns them
 * into calls on the two optional listeners and, on connection, builds the measurer chosen by
 * advertised name. Measurement methods do nothing until that measurer exists, and release() tears
 * down both the measurer and the BLE manager.
 */
package com.jalvera.module.pressure.control;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
public class BloodPressureController {

    /**
     * Holds the controller weakly so queued messages do not keep it reachable; a message arriving
     * after the controller is collected is dropped.
     */
    private static final class BloodPressureHandler extends Handler {

        private final WeakReference<BloodPressureController> controller;

        BloodPressureHandler(BloodPressureController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            BloodPressureController m = controller.get();
            if (m == null) {
                return;
            }
            m.dispatchMessage(msg);
        }

    }

    /**
     * Created lazily by getInstance and reset only by clearInstance.
     */
    private static BloodPressureController instance = null;

    /**
     * Message codes posted by the BLE callbacks and read by dispatchMessage; of these, only
     * MSG_CONNECTED carries an object, the connected BleDevice.
     */
    private static final int MSG_CONNECTING = 1;

    private static final int MSG_BLUETOOTH_DISABLED = 17;

    private static final int MSG_DEVICE_NOT_FOUND = 18;

    private static final int MSG_CONNECTED = 19;

    private static final int MSG_CONNECT_FAIL = 20;

    private static final int MSG_DISCONNECTED = 21;

    /**
     * Preferences key for the run of failed scan-based attempts; scanAndConnect switches to direct
     * MAC reconnection once it reaches 2.
     */
    private static final String KEY_CONTINUOUS_FAILURE_TIMES = "bp_continuous_failure_times";

    private final BloodPressureHandler handler = new BloodPressureHandler(this);

    /**
     * Null until dispatchMessage handles a connection to a recognised model; every public method
     * that uses it checks for null first, so calls made before connection are ignored or return
     * defaults.
     */
    private MeasurementController measurer = null;

    private PressureMeasureListener listener = null;

    /**
     * Optional extra listener that receives the same events as listener.
     */
    private PressureMeasureListener secondListener = null;

    /**
     * Preferences key for the MAC of the last device that connected, read by the direct-reconnect
     * path.
     */
    private static final String KEY_LAST_CONNECTED_DEVICE_MAC = "bp_last_connected_device_mac";

    public static BloodPressureController getInstance() {
        if (instance == null) {
            instance = new BloodPressureController();
        }
        return instance;
    }

    private void saveFailureCount(int times) {
        PrefsUtil.putInt(BaseApplication.getContext(), KEY_CONTINUOUS_FAILURE_TIMES, times);
    }

    /**
     * obj is only assigned when non-null, so plain events leave the obtained message's obj unset.
     */
    private void sendMessage(int what, @Nullable Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessage(msg);
    }

    /**
     * Same as sendMessage but queued for delay milliseconds; used to hold back MSG_CONNECTED.
     */
    private void sendMessageDelayed(int what, @Nullable Object obj, long delay) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        if (obj != null) {
            msg.obj = obj;
        }
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Runs on the handler's looper, so listener calls are not made from inside the BLE callbacks;
     * each event goes to listener and then secondListener, skipping either one when it is null.
     */
    private void dispatchMessage(Message msg) {

        switch (msg.what) {
            case MSG_CONNECTING:
                if (listener != null) {
                    listener.onMeasuring();
                }
                if (secondListener != null) {
                    secondListener.onMeasuring();
                }
                break;
            case MSG_BLUETOOTH_DISABLED:
                if (listener != null) {
                    listener.onBluetoothDisabled();
                }
                if (secondListener != null) {
                    secondListener.onBluetoothDisabled();
                }
                break;
            case MSG_DEVICE_NOT_FOUND:
                if (listener != null) {
                    listener.onDeviceNotFound();
                }
                if (secondListener != null) {
                    secondListener.onDeviceNotFound();
                }
                break;
            // Chooses the measurer by exact advertised name: "TSB-631" builds a BlePressureMonitor
            // and "BPM-188" a JmrController, each given the device and both current listeners; a
            // missing device, an empty name or any other name reports onConnectFailed and leaves
            // any earlier measurer in place.
            case MSG_CONNECTED: {
                BleDevice fastBleDevice = (BleDevice) msg.obj;
                if (fastBleDevice == null || fastBleDevice.getDevice() == null) {
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                    if (secondListener != null) {
                        secondListener.onConnectFailed();
                    }
                    // Returning here ends handling the same way the break below would.
                    return;
                }
                String deviceName = fastBleDevice.getName();
                if (TextUtils.isEmpty(deviceName)) {
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                    if (secondListener != null) {
                        secondListener.onConnectFailed();
                    }
                } else if (deviceName.equals("TSB-631")) {
                    measurer = new BlePressureMonitor();
                    measurer.setDevice(fastBleDevice);
                    measurer.setListener(listener);
                    measurer.setSecondListener(secondListener);
                } else if (deviceName.equals("BPM-188")) {
                    measurer = new JmrController();
                    measurer.setDevice(fastBleDevice);
                    measurer.setListener(listener);
                    measurer.setSecondListener(secondListener);
                } else {
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                    if (secondListener != null) {
                        secondListener.onConnectFailed();
                    }
                }
            }
            break;
            case MSG_CONNECT_FAIL:
                if (listener != null) {
                    listener.onConnectFailed();
                }
                if (secondListener != null) {
                    secondListener.onConnectFailed();
                }
                break;
            case MSG_DISCONNECTED:
                if (listener != null) {
                    listener.onDisconnected();
                }
                if (secondListener != null) {
                    secondListener.onDisconnected();
                }
                break;
        }

    }

    /**
     * Read by scanAndConnect before it chooses a path, and again whenever a failure is added.
     */
    private int getFailureCount() {
        return PrefsUtil.getInt(BaseApplication.getContext(), KEY_CONTINUOUS_FAILURE_TIMES);
    }

    private String getLastDeviceMac() {
        return PrefsUtil.getString(BaseApplication.getContext(), KEY_LAST_CONNECTED_DEVICE_MAC);
    }

    private void saveLastDeviceMac(String mac) {
        PrefsUtil.putString(BaseApplication.getContext(), KEY_LAST_CONNECTED_DEVICE_MAC, mac);
    }

    /**
     * Picks one of two connection paths and wires the BLE callbacks to handler messages and to the
     * failure bookkeeping.
     */
    private void scanAndConnect() {
        LogUtils.debug("BPController", "scanAndConnect");

        // Example: a scan that times out raises the count from 0 to 1, and a failed connection
        // after the next scan raises it to 2. The following call then takes the direct path and
        // resets the count to 0 before trying. If that direct attempt fails the count stays 0, so
        // the call after it scans again.
        int failureCount = getFailureCount();
        // 如果连续失败次数大于等于2，就采用指定MAC回连
        if (failureCount >= 2 && !TextUtils.isEmpty(getLastDeviceMac())) {
            // 1. 重新计数
            saveFailureCount(0);
            // 2. 指定回连
            BleManager.getInstance().connect(getLastDeviceMac(), new BleGattCallback() {
                @Override
                public void onStartConnect() {
                    LogUtils.debug("BPController", "onStartConnect");
                    sendMessage(MSG_CONNECTING, null);
                }

                @Override
                public void onConnectSuccess(BleDevice fastBleDevice, BluetoothGatt bleGatt, int status) {
                    LogUtils.debug("BPController", "onConnectSuccess");
                    // The connected event is held back 1000 ms before the measurer is built, while
                    // the MAC is saved at once for later direct reconnection.
                    sendMessageDelayed(MSG_CONNECTED, fastBleDevice, 1000);
                    saveLastDeviceMac(fastBleDevice.getMac());
                }

                @Override
                public void onConnectFail(BleDevice fastBleDevice, BleException exception) {
                    LogUtils.debug("BPController", "onConnectFail：" + exception.toString());
                    // This path adds nothing to the failure count, which was reset just before
                    // connecting.
                    sendMessage(MSG_CONNECT_FAIL, null);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    LogUtils.debug("BPController", "onDisConnected, isActiveDisConnected: " + isActiveDisConnected);
                    sendMessage(MSG_DISCONNECTED, null);
                }
            });
        } else {
            // 否则使用普通模糊匹配回连
            BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder().setDeviceName(true, "TSB-631", "BPM-188")
                    .setScanTimeOut(10000L)
                    .build());

            // The scan rule set just above limits matches to the two supported names and ends the
            // scan after 10 s, after which onScanFinished reports whether anything matched.
            BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
                @Override
                public void onStartConnect() {
                    LogUtils.debug("BPController", "onStartConnect");
                    sendMessage(MSG_CONNECTING, null);
                }

                // Intermediate scan results are ignored; the outcome arrives through
                // onScanFinished and the connect callbacks.
                @Override
                public void onScanning(BleDevice bleDevice) {
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    LogUtils.debug("BPController", "onConnectSuccess");
                    sendMessageDelayed(MSG_CONNECTED, bleDevice, 1000);
                    // 重新计数
                    saveFailureCount(0);
                    // Recording the MAC here lets a later direct reconnect find this device.
                    saveLastDeviceMac(bleDevice.getMac());
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    LogUtils.debug("BPController", "onConnectFail：" + exception.toString());
                    sendMessage(MSG_CONNECT_FAIL, null);
                    // 计数+1
                    int failureCount = getFailureCount();
                    // Together with the not-found case below, two such failures in a row trigger
                    // the direct path on the next connect.
                    saveFailureCount(failureCount + 1);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                    LogUtils.debug("BPController", "onDisConnected, isActiveDisConnected: " + isActiveDisConnected);
                    sendMessage(MSG_DISCONNECTED, null);
                }

                @Override
                public void onScanStarted(boolean success) {
                    LogUtils.debug("BPController", "onScanStarted:" + success);
                    // A started scan is reported as connecting, so listeners can get onMeasuring
                    // both here and again from onStartConnect.
                    if (success) {
                        sendMessage(MSG_CONNECTING, null);
                    } else {
                        sendMessage(MSG_CONNECT_FAIL, null);
                    }
                }

                @Override
                public void onScanFinished(BleDevice bleDevice) {
                    LogUtils.debug("BPController", "onScanFinished");
                    // A null device means the scan ended without a name match, which counts as one
                    // more failure.
                    if (bleDevice == null) {
                        LogUtils.debug("BPController", "BleDevice == null");
                        sendMessage(MSG_DEVICE_NOT_FOUND, null);
                        // 计数+1
                        int failureCount = getFailureCount();
                        saveFailureCount(failureCount + 1);
                    } else {
                        // For a found device, the outcome is reported by the connect callbacks
                        // instead.
                        LogUtils.debug("BPController", "BleDevice != null");
                    }
                }
            });
        }

    }

    /**
     * Stores the listener and, if a measurer already exists, passes it on, so the listener takes
     * effect whether it is set before or after connection.
     */
    public void setListener(@NonNull PressureMeasureListener listener) {
        this.listener = listener;
        if (measurer != null) {
            measurer.setListener(listener);
        }
    }

    public void configureMeasurer(String duration, String interval, boolean continuous) {
        if (measurer != null) {
            measurer.configure(duration, interval, continuous);
        }
    }

    public void setSpeakerEnabled(boolean enable) {
        if (measurer != null) {
            measurer.setSpeakerEnabled(enable);
        }
    }

    public void setSecondListener(@NonNull PressureMeasureListener listener) {
        this.secondListener = listener;
        if (measurer != null) {
            measurer.setSecondListener(listener);
        }
    }

    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    public boolean isMeasuring() {
        return measurer != null && measurer.isMeasuring();
    }

    /**
     * Returns an empty string before a device has connected.
     */
    public String getSerialNumber() {
        return measurer != null ? measurer.getSerialNumber() : "";
    }

    public boolean isSpeakerOn() {
        return measurer != null && measurer.isSpeakerOn();
    }

    /**
     * Cancels only an active scan; when idle it does nothing.
     */
    public void stopScan() {
        if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
            // 停止扫描
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * With Bluetooth off, listeners get onBluetoothDisabled and no scan or connection is
     * attempted.
     */
    public void connect() {
        // 蓝牙未开启时只通知界面
        if (!isBluetoothEnabled()) {
            sendMessage(MSG_BLUETOOTH_DISABLED, null);
            return;
        }
        scanAndConnect();
    }

    public void startMeasure() {
        if (measurer != null) {
            measurer.startMeasure();
        }
    }

    public void stopMeasure() {
        if (measurer != null) {
            measurer.stopMeasure();
        }
    }

    public void fetchRecords() {
        if (measurer != null) {
            measurer.fetchRecords();
        }
    }

    public void disconnect() {
        if (measurer != null) {
            measurer.disconnect();
        }
    }

    /**
     * Releases the measurer, drops queued messages including a pending delayed MSG_CONNECTED, then
     * destroys the BleManager; the singleton stays set until clearInstance.
     */
    public void release() {
        if (measurer != null) {
            measurer.release();
        }
        handler.removeCallbacksAndMessages(null);
        BleManager.getInstance().destroy();
    }


    /**
     * Forgets the singleton so the next getInstance builds a new controller with no listeners or
     * measurer; the old one is not released by this call.
     */
    public void clearInstance() {
        instance = null;
    }

    public boolean isBluetoothEnabled() {
        return BleManager.getInstance().isBlueEnable();
    }
}
