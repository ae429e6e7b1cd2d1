/*
 * Handles the headset profile proxy requested by connectHeadset by searching its connected devices
 * for one with a doppler name.
 */
package com.daltalix.fetalheart;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

import java.util.List;

class HeadsetProfileListener implements BluetoothProfile.ServiceListener {
    final ADFetalHeart heart;

    HeadsetProfileListener(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        heart.headset = (BluetoothHeadset) proxy;
        List<BluetoothDevice> devices = heart.headset.getConnectedDevices();
        for (BluetoothDevice d : devices) {
            if ("MT Fetal".equals(d.getName()) || "Fetal Doppler".equals(d.getName())) {
//                传出蓝牙胎心仪状态
                heart.headsetState = 1	;
                heart.handler.post(new ConnectSuccessTask(this,d));
                heart.handler.removeCallbacks(heart.timeoutTask);
                // The proxy is closed and cleared here only on a match; without one,
                // ProfileTimeoutTask closes it.
                heart.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET,
                        heart.headset);
                heart.headset = null;
            }
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {}
}
