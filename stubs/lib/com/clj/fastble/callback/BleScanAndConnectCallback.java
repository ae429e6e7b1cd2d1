// Stand-in for FastBle's com.clj.fastble.callback.BleScanAndConnectCallback: a scan that connects to the
// first device matching the scan rule.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    /** 扫描结束：找到的设备，没有找到时为null */
    public abstract void onScanFinished(BleDevice scanResult);
}
