/*
 * Runs the recorder conversation as a chain of FastBle callbacks. connect scans and connects, a
 * connection subscribes to notifications, and the subscription sends the info command. Non-empty
 * notifications reach onFrame while a listener is set, and onFrame picks the next command or
 * listener event by the receive flag. The callbacks share device, receive, userSeries and the
 * sample buffer, so init must come first, and release clears the listener so callbacks that arrive
 * later report nothing.
 */
package com.jalvera.module.ecg.bluetooth;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.clj.fastble.utils.HexUtil;
import com.jalvera.lib.common.base.BaseActivity;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.ecg.router.EcgRouterHelper;

import java.nio.charset.StandardCharsets;

/**
 * 心电记录仪控制：FastBle扫描名称含"XDM"的设备并连接，写命令、收通知（服务ffe0，通知ffe1，写ffe2）。
 * 每帧首字节为命令：
 * 01 读设备信息，应答 01 监测中(0/1) 类型 电量(%) 序列号(ASCII)；
 * 02 设置夜间监测，应答 02 结果(0成功，否则为监测错误码)；
 * 03 读存储数据，应答 03 采样数(2字节，高位在前)，有数据时随后 04 采样...（每字节一个采样）直至收齐；
 * 05 结束监测（设备停止记录并清除数据），无应答。
 * 搜索（startWork）读信息后报告设备信息，设备未在监测时再报告电量；接收（startMonitor）只接收登录用户设置的监测设备，
 * 读信息后核对序列号再读数据；结束监测（cancelStartMonitor）连接该设备发送结束命令。
 */
public class XdmController {
    private static final String SERVICE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String WRITE = "0000ffe2-0000-1000-8000-00805f9b34fb";
    private static final byte CMD_INFO = 0x01;
    private static final byte CMD_MONITOR = 0x02;
    private static final byte CMD_READ = 0x03;
    private static final byte CMD_SAMPLES = 0x04;
    private static final byte CMD_STOP = 0x05;

    private BaseActivity activity;
    private BleEventListener listener;
    private BleDevice device;
    // true：连接是为了接收数据（startMonitor），false：为了搜索设置（startWork）
    private boolean receive;
    /**
     * Holds the comma-separated samples during a transfer and is null otherwise; CMD_SAMPLES
     * frames are dropped while it is null.
     */
    private StringBuilder samples;
    /**
     * total is the sample count announced by the CMD_READ reply, and received counts the samples
     * stored so far.
     */
    private int total;
    private int received;
    // 登录用户设置的监测设备序列号：打开页面时读出，设置监测后更新，结束监测时连接它
    private String userSeries;

    public void init(BaseActivity activity, BleEventListener listener) {
        this.activity = activity;
        this.listener = listener;
        // The stored series is read once here; onFrame reloads it after a monitor reply, and
        // cancelStartMonitor clears it.
        userSeries = monitorSeries();
    }

    private String monitorSeries() {
        // The key is the user id plus a fixed suffix, so each user has a separate entry; the
        // result is null when nothing is stored.
        return PrefsUtil.getStringOrNull(activity, EcgRouterHelper.getUserId(activity) + "key_monitor_series");
    }

    public boolean isSupportBle() {
        return BleManager.getInstance().isSupportBle();
    }

    public boolean isBluetoothEnabled() {
        return BleManager.getInstance().isBlueEnable();
    }

    /**
     * 搜索设备并读取设备信息（mode 1：扫描）
     */
    public void startWork(int mode) {
        // With receive false, the info reply goes to onDeviceInfo and onEnergy, and connect
        // failures go to onDeviceConnectFailed.
        receive = false;
        connect();
    }

    /**
     * 接收设备中存储的数据；登录用户未设置监测时不连接，页面回到初始状态
     */
    public void startMonitor() {
        receive = true;
        // Reads prefs directly rather than userSeries, which cancelStartMonitor may have cleared.
        if (monitorSeries() == null) {
            listener.onDisconnected();
        } else if (device != null) {
            // The device is already connected and subscribed, so the info command can go out
            // without a new scan.
            send(CMD_INFO);
        } else {
            connect();
        }
    }

    /**
     * 电量确认后设置夜间监测
     */
    public void recoveryStartMonitor() {
        send(CMD_MONITOR);
    }

    /**
     * 结束监测：向已连接的设备或连接用户的监测设备发送结束命令，随后断开
     */
    public void cancelStartMonitor() {
        BleManager.getInstance().cancelScan();
        // The mac is looked up under the cached series before the series is cleared; clearing it
        // first would lose the key.
        String mac = userSeries == null ? null : PrefsUtil.getStringOrNull(activity, userSeries + "key_current_mac");
        userSeries = null;
        if (device != null) {
            send(CMD_STOP);
        } else if (mac != null) {
            // Connection failures and disconnects on this path are not reported to the listener.
            BleManager.getInstance().connect(mac, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    device = bleDevice;
                    send(CMD_STOP);
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                }
            });
        }
    }

    public void disconnect() {
        // device is cleared before disconnecting, so the onDisConnected callback, which reports
        // only while device is set, does not fire onDisconnected for a planned disconnect.
        BleDevice d = device;
        device = null;
        BleManager.getInstance().disconnect(d);
    }

    public void release() {
        // The listener is cleared first so the cancel and disconnect that follow report nothing.
        listener = null;
        BleManager.getInstance().cancelScan();
        disconnect();
    }

    private void connect() {
        if (!isBluetoothEnabled()) {
            listener.onBluetoothDisabled();
            return;
        }
        // Scans for names matching XDM for at most 10000 ms, then connects to the first match.
        BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder().setDeviceName(true, "XDM")
                .setScanTimeOut(10000).build());
        BleManager.getInstance().scanAndConnect(new BleScanAndConnectCallback() {
            @Override
            public void onScanStarted(boolean success) {
                if (listener == null) return;
                if (success) listener.onScanning();
                else listener.onDeviceNotFound();
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
            }

            @Override
            public void onScanFinished(BleDevice scanResult) {
                // A null result means the scan ended without a match.
                if (scanResult == null && listener != null) listener.onDeviceNotFound();
            }

            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                if (listener == null) return;
                if (receive) listener.onBleConnectFailed();
                else listener.onDeviceConnectFailed();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                device = bleDevice;
                subscribe();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Only drops the app did not start, and only while a device is held, reach the
                // listener.
                if (!isActiveDisConnected && device != null) {
                    device = null;
                    if (listener != null) listener.onDisconnected();
                }
            }
        });
    }

    private void subscribe() {
        BleManager.getInstance().notify(device, SERVICE, NOTIFY, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                // The info command goes out only after notifications are on, so its reply cannot
                // arrive before the subscription.
                send(CMD_INFO);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                fail();
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                if (listener != null && data.length > 0) onFrame(data);
            }
        });
    }

    private void send(final byte command) {
        if (device == null) return;
        byte[] data = {command};
        // The listener sees the command in hex, for example CMD_READ as 03.
        if (listener != null) listener.onCommand(HexUtil.formatHexString(data));
        BleManager.getInstance().write(device, SERVICE, WRITE, data, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // CMD_STOP gets no reply, so the link is closed as soon as the write is confirmed.
                if (command == CMD_STOP) disconnect();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                fail();
            }
        });
    }

    private void fail() {
        // Disconnect runs first, so device is null and onDisConnected does not report a second
        // event.
        disconnect();
        if (listener == null) return;
        if (receive) listener.onBleConnectFailed();
        else listener.onDeviceConnectFailed();
    }

    private void onFrame(byte[] data) {
        switch (data[0]) {
            case CMD_INFO:
                boolean monitoring = data[1] == 1;
                String series = new String(data, 4, data.length - 4, StandardCharsets.US_ASCII);
                if (receive) {
                    // 本机记下的监测设备之外的设备不读数据
                    if (!series.equals(monitorSeries())) {
                        disconnect();
                        listener.onDeviceNotMatched();
                    } else {
                        send(CMD_READ);
                    }
                } else {
                    // Type and energy are read unsigned, so a byte 0xC8 becomes 200. Energy is
                    // reported only when the device is not monitoring.
                    listener.onDeviceInfo(series, device.getMac(), monitoring, String.valueOf(data[2] & 0xff));
                    if (!monitoring && listener != null) listener.onEnergy(data[3] & 0xff);
                }
                break;
            case CMD_MONITOR:
                // The monitor exchange ends the connection before the result is reported.
                disconnect();
                if (data[1] == 0) listener.onMonitorSetSuccess();
                else listener.onMonitorError(data[1] & 0xff);
                // Reloads userSeries from prefs so a later cancelStartMonitor sees the current
                // stored value.
                userSeries = monitorSeries();
                break;
            case CMD_READ:
                // The high byte comes first; for example, 0x01 0x2C gives 256 + 44 = 300 samples.
                total = ((data[1] & 0xff) << 8) | (data[2] & 0xff);
                // Each read reply restarts the count and buffer, discarding any partial transfer.
                received = 0;
                samples = new StringBuilder();
                if (total == 0) listener.onEmptyData();
                else listener.onReceiving();
                break;
            case CMD_SAMPLES:
                if (samples == null) return;
                // received carries over between frames and the loop stops at total, so surplus
                // bytes in the last frame are ignored. A 20-byte frame adds at most 19 samples.
                for (int i = 1; i < data.length && received < total; i++, received++) {
                    if (received > 0) samples.append(',');
                    samples.append(data[i] & 0xff);
                }
                // Progress is an integer percent; for example, 19 of 300 gives 6.
                listener.onProgress(received * 100 / total);
                if (received == total) {
                    String ecgData = samples.toString();
                    // Clearing the buffer makes later CMD_SAMPLES frames no-ops until the next
                    // read reply.
                    samples = null;
                    listener.onProgressFinished();
                    listener.onEcgData(ecgData);
                }
                break;
            default:
                break;
        }
    }
}
