/*
 * Routes DeviceFinderThread results. With a caller callback, a found device is posted to it on the
 * main thread, and a miss only cancels the watchdog. With no callback, as connect uses it, a miss
 * posts a connect failure and a found device starts connectHeadset directly.
 */
package com.daltalix.fetalheart;

import android.bluetooth.BluetoothDevice;

import com.daltalix.fetalheart.blue.CheckDevicesCallback;

class CheckDevicesHandler implements CheckDevicesCallback {
    final ADFetalHeart heart;
    final CheckDevicesCallback callback;

    CheckDevicesHandler(ADFetalHeart heart, CheckDevicesCallback callback) {
        this.heart = heart;
        this.callback = callback;
    }

    @Override
    public void onFindDevice(BluetoothDevice device) {
        if(device == null){
            if(callback != null)
                heart.handler.removeCallbacks(heart.timeoutTask);
            else{
                heart.handler.post(new ConnectFailTask(this));
                heart.handler.removeCallbacks(heart.timeoutTask);
            }
        }else {
            if(callback != null)
                heart.handler.post(new DeviceFoundTask(this,device));
            else
                heart.connectHeadset(device);
        }
    }

}
