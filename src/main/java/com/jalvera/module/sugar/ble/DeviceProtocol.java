/*
 * Contract for each sugar meter model: bind a device and listener, start the exchange, disconnect,
 * then release.
 */
package com.jalvera.module.sugar.ble;

import android.support.annotation.NonNull;

import com.clj.fastble.data.BleDevice;

public interface DeviceProtocol {
    void start();
    void bind(@NonNull BleDevice device, SugarDeviceListener listener);
    void disconnect();
    void release();
}
