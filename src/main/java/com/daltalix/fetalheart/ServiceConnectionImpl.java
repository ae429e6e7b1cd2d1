/*
 * Binding callbacks for ServiceManager. On connect it stores the service from the binder, notifies
 * the listener (which starts the Bluetooth session) and then sets the data callback. On disconnect
 * it clears the service and notifies the listener with false.
 */
package com.daltalix.fetalheart;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.daltalix.coreservice.BaseBluetoothBinder;

class ServiceConnectionImpl implements ServiceConnection {
    final ServiceManager manager;

    ServiceConnectionImpl(ServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the bound service to return a BaseBluetoothBinder.
        BaseBluetoothBinder binder = (BaseBluetoothBinder) service;
        manager.service = binder.getService();
        if (manager.listener != null) {
            manager.listener.onServiceReady(manager.service, true);
        }
        manager.service.setCallback(manager.callBack);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        manager.service = null;
        if (manager.listener != null)
            manager.listener.onServiceReady(manager.service, false);
    }
}
