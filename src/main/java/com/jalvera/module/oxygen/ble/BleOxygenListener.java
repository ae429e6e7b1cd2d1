/*
 * Callbacks through which BleOxygenController reports connection state, waveform samples, device
 * id and readings on its handler thread.
 */
package com.jalvera.module.oxygen.ble;

public interface BleOxygenListener {
    void onBluetoothDisabled();
    void onConnecting();
    void onConnectFailed();
    void onWaveform(byte[] waveform);
    void onScanFailed();
    void onDisconnected();
    void onDeviceId(String deviceId);
    void onMeasured(int sp, int pulse, float pi);
}
