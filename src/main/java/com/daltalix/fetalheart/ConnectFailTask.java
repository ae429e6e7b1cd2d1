/*
 * Main-thread Runnable posted when the device search finds nothing; it reports onConnectFail(true)
 * if a connect callback is set.
 */
package com.daltalix.fetalheart;

class ConnectFailTask implements Runnable {
    final CheckDevicesHandler outer;

    ConnectFailTask(CheckDevicesHandler outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        if(outer.heart.connectCallback != null){
            outer.heart.connectCallback.onConnectFail(true);
        }
    }
}
