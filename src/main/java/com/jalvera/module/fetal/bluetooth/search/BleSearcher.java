/*
 * Runs one Bluetooth LE scan for a device whose name contains a keyword, and reports the first
 * match or a timeout to a BluetoothDetector.Callback. The scan callback and a 5-second timeout
 * both end the scan and post a message to a Handler. Its dispatchMessage turns code 1 into
 * onDeviceFound with the scan record and code 2 into onNotFound. getInstance gives a shared
 * instance, and callback holds whichever caller started the latest scan.
 */
package com.jalvera.module.fetal.bluetooth.search;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvera.lib.common.util.LogUtils;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleSearcher {
    private static final String[] keywords = new String[]{""};

    private static class SingletonHolder {
        private static final BleSearcher INSTANCE = new BleSearcher();
    }

    private BluetoothAdapter adapter;
    /**
     * Created without a Looper, so it handles messages on the looper of the thread that constructs
     * the searcher.
     */
    private final ScanHandler handler;
    private BluetoothDetector.Callback callback;

    public BleSearcher() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        handler = new ScanHandler(this);
        callback = null;
    }

    public static BleSearcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (callback != null) {
                    Bundle data = msg.getData();
                    // These keys must match the ones set in onLeScan.
                    BluetoothDevice device = (BluetoothDevice) data.get("key_device");
                    byte[] record = data.getByteArray("key_scan_record");
                    callback.onDeviceFound(device, record);
                }
                break;
            }

            case 2: {
                if (callback != null) {
                    callback.onNotFound();
                }
                break;
            }
        }
    }

    private static final class ScanHandler extends Handler {
        /**
         * Weak, so a queued message does not keep the searcher reachable.
         */
        private final WeakReference<BleSearcher> ownerRef;

        ScanHandler(BleSearcher owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BleSearcher owner = ownerRef.get();
            if (owner != null) {
                owner.dispatchMessage(msg);
            }
        }
    }

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null) {
                // Devices with no name are ignored, because matching works only on the name.
                if (!TextUtils.isEmpty(device.getName())) {
                    LogUtils.i("BLESearcher", "" + device.getName());
                    if (matchesKeyword(device.getName())) {
                        LogUtils.i("BLESearcher", "BLE扫描模式，找到符合的设备：" + device.getName());

                        // Clearing the handler first cancels the pending timeout, so only the
                        // found message is delivered.
                        handler.removeCallbacksAndMessages(null);
                        adapter.stopLeScan(scanCallback);

                        Message msg = Message.obtain();
                        msg.what = 1;
                        Bundle data = new Bundle();
                        data.putParcelable("key_device", device);
                        data.putByteArray("key_scan_record", scanRecord);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * True as soon as the name contains one entry of keywords.
     */
    private boolean matchesKeyword(String deviceName) {
        for (int i = 0; i < keywords.length; i++) {
            if (deviceName.contains(keywords[i])) {
                return true;
            }
        }
        return false;
    }

    public void startScan(BluetoothDetector.Callback callback) {
        this.callback = callback;
        // Drops any timeout or result left from an earlier scan before posting the new 5000 ms
        // timeout.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.w("BLESearcher", "BLE蓝牙扫描超时");
                handler.removeCallbacksAndMessages(null);
                adapter.stopLeScan(scanCallback);
                handler.sendEmptyMessage(2);
            }
        }, 5000);
        if (adapter.startLeScan(scanCallback)) {
            LogUtils.w("BLESearcher", "");
        } else {
            // If the scan cannot start, onNotFound is called at once on the calling thread instead
            // of through the handler.
            if (this.callback != null) {
                this.callback.onNotFound();
            }
        }
    }

    public void stopScan() {
        // Cleared first, so a result already on its way reaches no caller.
        callback = null;
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter.stopLeScan(scanCallback);
        }
    }
}
