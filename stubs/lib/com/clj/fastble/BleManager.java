// Stand-in for FastBle 2.x (com.clj.fastble.BleManager), on Android's own Bluetooth LE API
// (BluetoothAdapter, BluetoothLeScanner, BluetoothGatt). Callbacks are delivered on the main thread;
// the GATT operations of a connection run one at a time.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, Connection> connections = new HashMap<>();
    private Application context;
    private BluetoothAdapter adapter;
    private boolean log;
    private int reConnectCount;
    private long reConnectInterval;
    private int operateTimeout = 5000;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private ScanCallback scanCallback;
    private Runnable scanTimeout;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    public BleManager setReConnectCount(int count, long intervalMillis) {
        reConnectCount = count;
        reConnectInterval = intervalMillis;
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        operateTimeout = millis;
        return this;
    }

    public boolean isSupportBle() {
        return adapter != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBlueEnable() {
        return adapter != null && adapter.isEnabled();
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    public BleScanState getScanSate() {
        return scanCallback != null ? BleScanState.STATE_SCANNING : BleScanState.STATE_IDLE;
    }

    /** 按扫描规则扫描，连接第一个符合的设备 */
    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        final BluetoothLeScanner scanner = isBlueEnable() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || scanCallback != null) {
            callback.onScanStarted(false);
            return;
        }
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                final ScanCallback self = this;
                final BluetoothDevice device = result.getDevice();
                final String name = device.getName() != null || result.getScanRecord() == null
                        ? device.getName() : result.getScanRecord().getDeviceName();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback != self || !scanRule.matches(name)) return;
                        BleDevice bleDevice = new BleDevice(device);
                        callback.onScanning(bleDevice);
                        cancelScan();
                        callback.onScanFinished(bleDevice);
                        connect(bleDevice, callback);
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(scanTimeout);
            }
        };
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                if (scanCallback == null) return;
                cancelScan();
                callback.onScanFinished(null);
            }
        };
        // Scans with BluetoothLeScanner.startScan and a ScanCallback, while FastBle 2.x scans with
        // the adapter's startLeScan and a LeScanCallback.
        scanner.startScan(scanCallback);
        callback.onScanStarted(true);
        handler.postDelayed(scanTimeout, scanRule.getScanTimeOut());
    }

    public void cancelScan() {
        if (scanCallback == null) return;
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) scanner.stopScan(scanCallback);
        scanCallback = null;
        handler.removeCallbacks(scanTimeout);
    }

    public void connect(String mac, BleGattCallback callback) {
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            callback.onStartConnect();
            callback.onConnectFail(null, new BleException("invalid mac: " + mac));
            return;
        }
        connect(new BleDevice(adapter.getRemoteDevice(mac)), callback);
    }

    private void connect(BleDevice device, BleGattCallback callback) {
        Connection old = connections.remove(device.getMac());
        if (old != null) old.gatt.close();
        Connection c = new Connection(device, callback);
        connections.put(device.getMac(), c);
        callback.onStartConnect();
        c.open();
    }

    public boolean isConnected(BleDevice device) {
        return connected(device) != null;
    }

    /** 已连接设备的连接，否则为null */
    private Connection connected(BleDevice device) {
        Connection c = device == null ? null : connections.get(device.getMac());
        return c != null && c.connected ? c : null;
    }

    public void disconnect(BleDevice device) {
        Connection c = device == null ? null : connections.remove(device.getMac());
        if (c == null) return;
        c.gatt.disconnect();
        c.gatt.close();
        if (c.connected) c.callback.onDisConnected(true, c.device, c.gatt, 0);
    }

    public void destroy() {
        cancelScan();
        for (Connection c : new ArrayList<>(connections.values())) {
            c.gatt.disconnect();
            c.gatt.close();
        }
        connections.clear();
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        subscribe(device, service, characteristic, callback, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    public void indicate(BleDevice device, String service, String characteristic, BleIndicateCallback callback) {
        subscribe(device, service, characteristic, callback, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
    }

    public void stopNotify(BleDevice device, String service, String characteristic) {
        subscribe(device, service, characteristic, null, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public void stopIndicate(BleDevice device, String service, String characteristic) {
        subscribe(device, service, characteristic, null, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public void write(BleDevice device, String service, String characteristic, final byte[] data, final BleWriteCallback callback) {
        final Connection c = connected(device);
        if (c == null) {
            callback.onWriteFailure(new BleException("device not connected"));
            return;
        }
        final BluetoothGattCharacteristic chr = c.find(service, characteristic);
        c.enqueue(new Op() {
            @Override
            public String start() {
                if (chr == null) return "characteristic not found";
                chr.setValue(data);
                return c.gatt.writeCharacteristic(chr) ? null : "write failed";
            }

            @Override
            public void finish(String error) {
                // Data goes out as a single write and is always reported as packet 1 of 1, while
                // FastBle 2.x by default splits data longer than 20 bytes into packets and reports
                // each one.
                if (error == null) callback.onWriteSuccess(1, 1, data);
                else callback.onWriteFailure(new BleException(error));
            }
        });
    }

    /** callback为null时取消订阅 */
    private void subscribe(BleDevice device, String service, String characteristic, final Object callback, final byte[] value) {
        final Connection c = connected(device);
        if (c == null) {
            subscribed(callback, "device not connected");
            return;
        }
        final BluetoothGattCharacteristic chr = c.find(service, characteristic);
        c.enqueue(new Op() {
            @Override
            public String start() {
                if (chr == null) return "characteristic not found";
                if (!c.gatt.setCharacteristicNotification(chr, callback != null)) return "set notification failed";
                if (callback != null) c.listeners.put(chr.getUuid(), callback);
                else c.listeners.remove(chr.getUuid());
                BluetoothGattDescriptor descriptor = chr.getDescriptor(CCCD);
                // A characteristic without a CCCD counts as subscribed here, while FastBle 2.x
                // fails the notify with "descriptor equals null".
                if (descriptor == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            c.complete(null);
                        }
                    });
                    return null;
                }
                descriptor.setValue(value);
                return c.gatt.writeDescriptor(descriptor) ? null : "write descriptor failed";
            }

            @Override
            public void finish(String error) {
                subscribed(callback, error);
            }
        });
    }

    private static void subscribed(Object callback, String error) {
        if (callback instanceof BleNotifyCallback) {
            if (error == null) ((BleNotifyCallback) callback).onNotifySuccess();
            else ((BleNotifyCallback) callback).onNotifyFailure(new BleException(error));
        } else if (callback instanceof BleIndicateCallback) {
            if (error == null) ((BleIndicateCallback) callback).onIndicateSuccess();
            else ((BleIndicateCallback) callback).onIndicateFailure(new BleException(error));
        }
    }

    private interface Op {
        /** 开始操作：null表示已发出，否则为失败原因 */
        String start();

        /** 操作结束：error为null表示成功 */
        void finish(String error);
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final HashMap<UUID, Object> listeners = new HashMap<>();
        final ArrayDeque<Op> ops = new ArrayDeque<>();
        BluetoothGatt gatt;
        boolean connected;
        int retries = reConnectCount;
        Op current;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                complete("timeout");
            }
        };

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        void open() {
            gatt = device.getDevice().connectGatt(context, false, this);
        }

        boolean live() {
            return connections.get(device.getMac()) == this;
        }

        BluetoothGattCharacteristic find(String service, String characteristic) {
            try {
                BluetoothGattService s = gatt.getService(UUID.fromString(service));
                return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        void enqueue(Op op) {
            ops.add(op);
            next();
        }

        void next() {
            if (current != null || ops.isEmpty()) return;
            current = ops.poll();
            String error = current.start();
            if (error != null) complete(error);
            else handler.postDelayed(timeout, operateTimeout);
        }

        void complete(String error) {
            if (current == null) return;
            handler.removeCallbacks(timeout);
            Op op = current;
            current = null;
            op.finish(error);
            next();
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!live()) return;
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                        return;
                    }
                    g.close();
                    if (connected) {
                        connections.remove(device.getMac());
                        callback.onDisConnected(false, device, g, status);
                    } else if (retries-- > 0) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (live()) open();
                            }
                        }, reConnectInterval);
                    } else {
                        connections.remove(device.getMac());
                        if (log) Log.w("FastBle", "connect fail " + device.getMac() + " status " + status);
                        callback.onConnectFail(device, new BleException("gatt status " + status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!live()) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connected = true;
                        callback.onConnectSuccess(device, g, status);
                    } else {
                        g.disconnect();
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic chr) {
            final byte[] value = chr.getValue() == null ? new byte[0] : chr.getValue().clone();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Object listener = listeners.get(chr.getUuid());
                    if (listener instanceof BleNotifyCallback) ((BleNotifyCallback) listener).onCharacteristicChanged(value);
                    else if (listener instanceof BleIndicateCallback) ((BleIndicateCallback) listener).onCharacteristicChanged(value);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic chr, int status) {
            done(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            done(status);
        }

        private void done(final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    complete(status == BluetoothGatt.GATT_SUCCESS ? null : "gatt status " + status);
                }
            });
        }
    }
}
