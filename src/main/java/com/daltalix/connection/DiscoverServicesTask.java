/*
 * Runnable posted by BleGattCallback after a GATT connect. It starts service discovery on the
 * owner's current gatt and does nothing if gatt is null.
 */
package com.daltalix.connection;

class DiscoverServicesTask implements Runnable {

    final BleGattCallback callback;

    DiscoverServicesTask(BleGattCallback callback) {
        this.callback = callback;
    }


    @Override
    public void run() {
        if (callback.owner.gatt != null) {
            callback.owner.gatt.discoverServices();
        }
    }
}
