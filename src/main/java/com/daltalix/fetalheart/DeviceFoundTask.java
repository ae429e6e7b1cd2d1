/*
 * Main-thread Runnable that hands a found device to the caller's CheckDevicesCallback; it is
 * posted only when that callback is non-null.
 */
package com.daltalix.fetalheart;

import android.bluetooth.BluetoothDevice;

class DeviceFoundTask implements Runnable {
    final CheckDevicesHandler outer;
    final BluetoothDevice device;

    DeviceFoundTask(CheckDevicesHandler outer, BluetoothDevice device) {
        this.outer = outer;
        this.device = device;
    }

    @Override
    public void run() {
        outer.callback.onFindDevice(device);
    }
}
