/*
 * Main-thread Runnable posted by HeadsetProfileListener. It reports the matched headset device,
 * not heart.device, as connected, and checks the callback again at run time because it may have
 * changed.
 */
package com.daltalix.fetalheart;

import android.bluetooth.BluetoothDevice;

class ConnectSuccessTask implements Runnable {
    final HeadsetProfileListener profileListener;
    final BluetoothDevice device;

    ConnectSuccessTask(HeadsetProfileListener profileListener, BluetoothDevice device) {
        this.profileListener = profileListener;
        this.device = device;
    }

    @Override
    public void run() {
        if (profileListener.heart.connectCallback != null) {
            profileListener.heart.connectCallback.onConnectSuccess(device);
        }
    }
}
