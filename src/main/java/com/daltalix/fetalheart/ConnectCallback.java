/*
 * Connect outcome listener; onConnectFail gets false only for service status -2 or an unplugged
 * headset.
 */
package com.daltalix.fetalheart;

import android.bluetooth.BluetoothDevice;

public interface ConnectCallback {
    void onConnectSuccess(BluetoothDevice bluetoothDevice);

    void onConnectFail(boolean flag);
}
