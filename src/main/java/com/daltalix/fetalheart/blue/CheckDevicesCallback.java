/*
 * Receives a bonded-device search result; the device is null when nothing matched.
 */
package com.daltalix.fetalheart.blue;

import android.bluetooth.BluetoothDevice;

public interface CheckDevicesCallback {

    void onFindDevice(BluetoothDevice device);

}
