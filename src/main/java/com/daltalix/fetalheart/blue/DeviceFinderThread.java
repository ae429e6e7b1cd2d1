/*
 * Runs a one-off search of the adapter's bonded devices on its own thread. It reports the first
 * device named "MT Fetal" or "Fetal Doppler" in the set's iteration order, or null if none match,
 * through the optional callback.
 */
package com.daltalix.fetalheart.blue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.Set;

public class DeviceFinderThread extends Thread {

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private CheckDevicesCallback callback;

    /**
     * With this constructor the callback stays null, so run performs the lookup but reports
     * nothing.
     */
    public DeviceFinderThread() {
    }

    public DeviceFinderThread(CheckDevicesCallback callback) {
        this.callback = callback;
    }

    /**
     * 从已配对设备列表中，查找名称为一定标示的设备，仅执行一次。不循环查找。
     */
    private BluetoothDevice findBondedDevice(CheckDevicesCallback callback) {

        Set<BluetoothDevice> devices = adapter.getBondedDevices();

        for (BluetoothDevice device : devices) {

            if ("MT Fetal".equals(device.getName()) || "Fetal Doppler".equals(device.getName())) {
                if (callback != null) {
                    callback.onFindDevice(device);
                }

                return device;
            }
        }

        // A null report tells the caller the search finished without a match, so it never has to
        // wait for a result.
        if (callback != null) {
            callback.onFindDevice(null);
        }

        return null;

    }

    @Override
    public void run() {
        this.findBondedDevice(callback);
    }

}
