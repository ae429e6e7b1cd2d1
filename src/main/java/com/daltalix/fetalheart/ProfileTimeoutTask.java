/*
 * Runs 1 s after connectHeadset. If no doppler headset was matched, it closes the profile proxy
 * and reports onConnectFail(true). In either case it resets headsetState so the next attempt
 * starts unmatched.
 */
package com.daltalix.fetalheart;

import android.bluetooth.BluetoothProfile;

class ProfileTimeoutTask implements Runnable {
    final ADFetalHeart heart;

    ProfileTimeoutTask(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void run() {
        if (heart.headsetState != 1) {
            heart.bluetoothAdapter.closeProfileProxy(
                    BluetoothProfile.HEADSET, heart.headset);
            heart.headset = null;
            if (heart.connectCallback != null)
                heart.connectCallback.onConnectFail(true);
        }
        heart.headsetState = 0;
    }
}
