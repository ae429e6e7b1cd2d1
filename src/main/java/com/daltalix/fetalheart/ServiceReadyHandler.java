/*
 * Copies the bound service into ADFetalHeart, or null when it disconnects, and starts the
 * Bluetooth session with the device from connect when binding succeeds.
 */
package com.daltalix.fetalheart;

import com.daltalix.coreservice.BaseBluetoothService;

class ServiceReadyHandler implements ServiceManager.ServiceReadyListener {
    final ADFetalHeart heart;

    ServiceReadyHandler(ADFetalHeart heart) {
        this.heart = heart;
    }

    @Override
    public void onServiceReady(BaseBluetoothService service, boolean isReady) {
        heart.service = service;
        if(isReady){
            heart.startBluetoothService();
        }
    }
}
