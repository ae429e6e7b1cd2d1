/*
 * Finds a device by running a classic search and an LE search one after the other, trying first
 * the kind that last succeeded. connect reports onScanStart and starts the preferred searcher,
 * whose onNotFound starts the other one. If both miss, onScanStop is sent; the first hit saves its
 * kind under key_last_device_type and is passed on through onDeviceFound. stop halts both
 * searchers.
 */
package com.jalvera.module.fetal.bluetooth.search;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.jalvera.lib.common.base.BaseApplication;
import com.jalvera.lib.common.util.LogUtils;
import com.jalvera.lib.common.util.PrefsUtil;
import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;

public class BluetoothDetector {
    /**
     * Null on hardware without Bluetooth, which is what isSupported reports.
     */
    private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Each nested callback reads this when it is called, so a later connect redirects the results
     * of a scan still running.
     */
    private FHRUtils.DeviceCallback callback;

    /**
     * The interface both searchers report through. scanRecord is null for classic results.
     */
    public interface Callback {

        void onNotFound();

        void onDeviceFound(BluetoothDevice device, byte[] scanRecord);
    }


    public void connect(final FHRUtils.DeviceCallback callback) {
        this.callback = callback;

        // With no adapter, or with Bluetooth off, connect returns without calling any callback
        // method.
        if (adapter != null) {
            if (adapter.isEnabled()) {
                if (this.callback != null) {
                    this.callback.onScanStart();
                }

                // The fallback chain exists only on this branch. Below this level, a single
                // classic search decides the result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    // 上次使用的设备类型：1 经典蓝牙，2 低功耗蓝牙
                    int lastType = PrefsUtil.getInt(BaseApplication.getContext(), "key_last_device_type", 2);
                    // lastType is 2 when nothing is saved, so LE goes first on first use. For
                    // example, a stored 1 runs classic discovery first and starts LE only after
                    // classic reports not found.
                    if (lastType == 1) { //优先尝试传统蓝牙模式 如果搜索不到
                        ClassicSearcher.getInstance().startScan(new Callback() {

                            @Override
                            public void onNotFound() { //如果没搜索到就搜索低功耗蓝牙
                                // Started from the classic searcher's not-found callback, so LE
                                // begins only after classic has given up.
                                BleSearcher.getInstance().startScan(new Callback() {
                                    @Override
                                    public void onNotFound() {
                                        if (BluetoothDetector.this.callback != null) {
                                            BluetoothDetector.this.callback.onScanStop();
                                        }
                                    }

                                    @Override
                                    public void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
                                        LogUtils.d("", "1");
                                        // Saving 2 makes the next connect try LE first.
                                        PrefsUtil.putInt(BaseApplication.getContext(), "key_last_device_type", 2);
                                        if (BluetoothDetector.this.callback != null) {
                                            BluetoothDetector.this.callback.onDeviceFound(device, scanRecord);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {

                                LogUtils.d("", "01");
                                // Saving 1 makes the next connect start with classic discovery.
                                PrefsUtil.putInt(BaseApplication.getContext(), "key_last_device_type", 1);
                                if (BluetoothDetector.this.callback != null) {
                                    BluetoothDetector.this.callback.onDeviceFound(device, scanRecord);
                                }
                            }
                        });


                    } else { //优先采用低功耗 如果搜索不到
                        // With LE first, the longest wait before onScanStop is the 5000 ms LE
                        // timeout plus the 8000 ms classic timeout, about 13 seconds.
                        BleSearcher.getInstance().startScan(new Callback() {

                            @Override
                            public void onNotFound() { //如果没搜索到就搜索经典蓝牙
                                ClassicSearcher.getInstance().startScan(new Callback() {

                                    @Override
                                    public void onNotFound() {
                                        if (BluetoothDetector.this.callback != null) {
                                            BluetoothDetector.this.callback.onScanStop();
                                        }
                                    }

                                    @Override
                                    public void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
                                        LogUtils.d("", "2");
                                        // The classic fallback found the device, so classic
                                        // becomes the preferred kind.
                                        PrefsUtil.putInt(BaseApplication.getContext(), "key_last_device_type", 1);
                                        if (BluetoothDetector.this.callback != null) {
                                            BluetoothDetector.this.callback.onDeviceFound(device, scanRecord);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
                                LogUtils.d("", "02");
                                PrefsUtil.putInt(BaseApplication.getContext(), "key_last_device_type", 2);
                                if (BluetoothDetector.this.callback != null) {
                                    BluetoothDetector.this.callback.onDeviceFound(device, scanRecord);
                                }
                            }
                        });
                    }


                } else { //API 18 之前低功耗是不可以使用的
                    // There is only one search here, so its not-found goes straight to onScanStop.
                    ClassicSearcher.getInstance().startScan(new Callback() {

                        @Override
                        public void onNotFound() {
                            if (BluetoothDetector.this.callback != null) {
                                BluetoothDetector.this.callback.onScanStop();
                            }
                        }

                        @Override
                        public void onDeviceFound(BluetoothDevice device, byte[] scanRecord) {
                            PrefsUtil.putInt(BaseApplication.getContext(), "key_last_device_type", 1);
                            if (BluetoothDetector.this.callback != null) {
                                BluetoothDetector.this.callback.onDeviceFound(device, scanRecord);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Only checks that an adapter exists; isEnabled also requires Bluetooth to be on.
     */
    public boolean isSupported() {
        return adapter != null;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Stops both shared searchers, whichever one is running. Each one clears its callback, so any
     * result still pending reaches nobody.
     */
    public void stop() {
        ClassicSearcher.getInstance().stopScan();
        BleSearcher.getInstance().stopScan();
    }
}
