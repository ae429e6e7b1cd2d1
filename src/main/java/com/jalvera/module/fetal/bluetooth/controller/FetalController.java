/*
 * Common contract for both device back ends, so BluetoothService can drive connection, audio
 * recording and cleanup the same way whichever monitor is chosen; init is expected first.
 */
package com.jalvera.module.fetal.bluetooth.controller;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import com.jalvera.module.fetal.bluetooth.utils.FHRUtils;

import java.io.File;

public interface FetalController {

    void init(@NonNull BluetoothDevice device, byte[] connectData,  FHRUtils.DataCallback callback);
    void startRecording(File folder, String fileName);
    void connect();
    void disconnect();
    boolean isConnected();
    void stopRecording();
    boolean isRecording();
    void release();
}
