/*
 * Binder handed to bound clients; getService gives them the BaseBluetoothService instance that
 * created it.
 */
package com.daltalix.coreservice;

import android.os.Binder;

public class BaseBluetoothBinder extends Binder {
    private BaseBluetoothService service;

    public BaseBluetoothBinder(BaseBluetoothService service) {
        this.service = service;
    }

    // 返回Service对象
    public BaseBluetoothService getService() {
        return service;
    }
}
