/*
 * Runs classic Bluetooth discovery for a device whose name contains a keyword, using a broadcast
 * receiver registered only while a search runs. startScan registers the receiver, posts an
 * 8-second timeout and starts discovery. The first match, the end of discovery or the timeout ends
 * the search and posts message 1 (found) or 2 (not found) to a Handler, which calls the current
 * BluetoothDetector.Callback with no scan record.
 */
package com.jalvera.module.fetal.bluetooth.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.LogUtils;

import java.lang.ref.WeakReference;

public class ClassicSearcher {
    /**
     * A name that contains any of these entries counts as a match.
     */
    private static final String[] keywords = new String[]{"", ""};

    private static class SingletonHolder {
        private static final ClassicSearcher INSTANCE = new ClassicSearcher();
    }

    private BluetoothAdapter adapter;
    /**
     * Built without a Looper, so messages are handled on the thread that constructs the searcher.
     */
    private final ScanHandler handler;
    private BluetoothDetector.Callback callback;

    public ClassicSearcher() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        handler = new ScanHandler(this);
        callback = null;
    }

    public static ClassicSearcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                if (callback != null) {
                    Bundle data = msg.getData();
                    BluetoothDevice device = (BluetoothDevice) data.get("key_device");
                    callback.onDeviceFound(device, null);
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
        private final WeakReference<ClassicSearcher> ownerRef;

        ScanHandler(ClassicSearcher owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ClassicSearcher owner = ownerRef.get();
            if (owner != null) {
                owner.dispatchMessage(msg);
            }
        }
    }

    /**
     *
     * 广播接收，遍历蓝牙设备
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.v("ClassicSearcher", "" + action);

            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                LogUtils.w("ClassicSearcher", "蓝牙扫描开始广播...");
            }

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                LogUtils.w("ClassicSearcher", "发现设备广播...");

                // Devices without a name are dropped before any type or keyword check.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    if (!TextUtils.isEmpty(device.getName())) {
                        LogUtils.i("ClassicSearcher", "经典扫描模式，发现设备：" + device.getName());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // On API 18 and up, LE-only and unknown-type devices are skipped, so
                            // only classic or dual-mode devices can match. Older systems cannot
                            // report the type, so every named device goes on to the keyword check.
                            if (device.getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC && device.getType() != BluetoothDevice.DEVICE_TYPE_DUAL) {
                                //不是经典的就不要了
                                LogUtils.i("", "");
                                return;
                            }
                        }

                        if (matchesKeyword(device.getName())) {
                            LogUtils.i("ClassicSearcher", "经典扫描模式，找到符合的设备：" + device.getName());

                            // Discovery is cancelled and the receiver unregistered before the
                            // result is posted. Because onReceive calls run one at a time on one
                            // thread, the finished broadcast caused by cancelling comes after
                            // unregistering and does not report not found.
                            if (adapter.isDiscovering()) {
                                adapter.cancelDiscovery();
                            }
                            unregisterScanReceiver();
                            // Also removes the pending timeout, so it cannot send not-found after
                            // the match.
                            handler.removeCallbacksAndMessages(null);

                            Message msg = Message.obtain();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putParcelable("key_device", device);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                }
            }

            // Reached only while the receiver is still registered, which means discovery ended
            // with no match in this search.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                LogUtils.w("ClassicSearcher", "");
                handler.sendEmptyMessage(2);
                unregisterScanReceiver();
            }
        }
    };

    /**
     *
     * 设备名是否包含产品关键字
     */
    private boolean matchesKeyword(String deviceName) {
        for (int i = 0; i < keywords.length; i++) {
            if (deviceName.contains(keywords[i])) {
                return true;
            }
        }
        return false;
    }

    private void registerScanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        BaseApplication.getContext().registerReceiver(receiver, filter);
    }

    private void unregisterScanReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // Catching it lets the timeout, the finished broadcast, a match and stopScan each call
        // this without checking who unregistered first.
        try {
            BaseApplication.getContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void startScan(BluetoothDetector.Callback callback) {
        this.callback = callback;
        // Registered before startDiscovery, so the first broadcasts of this search are not missed.
        registerScanReceiver();
        // Clears any timeout or message left from an earlier search before posting the new 8000 ms
        // timeout.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.w("ClassicSearcher", "经典蓝牙扫描超时");
                handler.removeCallbacksAndMessages(null);
                unregisterScanReceiver();
                // The receiver goes first here too, so a finished broadcast from cancelling cannot
                // add its own not-found.
                if (adapter != null) {
                    if (adapter.isDiscovering()) {
                        adapter.cancelDiscovery();
                    }
                }
                handler.sendEmptyMessage(2);
            }
        }, 8000);
        adapter.startDiscovery();
    }

    public void stopScan() {
        // Clearing the callback means any later message reaches nobody, including the not-found
        // that the still-queued timeout posts.
        callback = null;
        unregisterScanReceiver();
        if (adapter != null) {
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        }
    }
}
