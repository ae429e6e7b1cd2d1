/*
 * Defines the contracts between a Bluetooth heart-rate device layer and its callers: one callback
 * interface for the scan lifecycle, one for connection state and incoming readings, and the
 * serializable FHRData value that carries each reading to onDataReceived.
 */
package com.jalvera.module.fetal.bluetooth.utils;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class FHRUtils {

    /**
     * The scan lifecycle runs onScanStart, then any number of onDeviceFound calls, then
     * onScanStop; scanRecord is the raw advertisement bytes for that device.
     */
    public interface DeviceCallback {
        void onScanStart();
        void onDeviceFound(BluetoothDevice device, byte[] scanRecord);
        void onScanStop();
    }

    public interface DataCallback {
        void onStart();
        void onPause();
        void onResume();
        void onError();
        void onConnected();
        void onDisconnected();
        void onDataReceived(int resCode, FHRData data);
    }

    /**
     * A new instance reports fhr 0, fhrSignal 1, devicePower 4 and powerProgress 0 until a setter
     * runs, and setters store values unchecked.
     */
    public static class FHRData implements Serializable {
        private int fhr = 0;//胎心率
        private int fhrSignal = 1;
        private int devicePower = 4;

        private int powerProgress;

        public int getFhr() {
            return fhr;
        }

        public void setFhr(int fhr) {
            this.fhr = fhr;
        }

        public int getFhrSignal() {
            return fhrSignal;
        }

        public void setFhrSignal(int fhrSignal) {
            this.fhrSignal = fhrSignal;
        }

        public int getDevicePower() {
            return devicePower;
        }

        public void setDevicePower(int devicePower) {
            this.devicePower = devicePower;
        }

        public int getPowerProgress() {
            return powerProgress;
        }

        public void setPowerProgress(int powerProgress) {
            this.powerProgress = powerProgress;
        }
    }
}
