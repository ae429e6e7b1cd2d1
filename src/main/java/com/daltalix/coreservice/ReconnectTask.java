/*
 * Posted by msgToCallback; it clears the pending flag, arms the 5-second guard, then reconnects.
 */
package com.daltalix.coreservice;

class ReconnectTask implements Runnable {
    final BaseBluetoothService service;

    ReconnectTask(BaseBluetoothService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.reconnecting = false;
        service.scheduleRetryTimeout();
        service.connection.connect();
    }
}
