/*
 * Starts, binds, unbinds and stops the background Bluetooth service for ADFetalHeart. startService
 * puts the service in the started state and saves the intent that stopService later needs.
 * bindService goes through ServiceConnectionImpl, which fills service and calls the ready
 * listener.
 */
package com.daltalix.fetalheart;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.coreservice.BlueServiceCallBack;

public class ServiceManager {
    private Context context;
    private Intent serviceIntent;
    BlueServiceCallBack callBack;

    /**
     * Set as soon as bindService is called, before the connection arrives, so unbindService works
     * even if no connection was made.
     */
    public boolean bound = false;

    /**
     * Recreated by bindService after unbindService sets it to null.
     */
    private ServiceConnection connection = new ServiceConnectionImpl(this);

    public interface ServiceReadyListener {
        void onServiceReady(BaseBluetoothService service, boolean isBound);
    }

    ServiceReadyListener listener;

    /**
     * Filled by ServiceConnectionImpl; null before binding completes and after an unbind or a
     * disconnect.
     */
    public BaseBluetoothService service;

    public ServiceManager(Context context, BlueServiceCallBack callBack, ServiceReadyListener listener) {
        this.context = context;
        this.callBack = callBack;
        this.listener = listener;
    }

    public void startService() {
        serviceIntent = new Intent(context,
                BaseBluetoothService.class);
        this.context.startService(serviceIntent);
    }

    public void stopService() {
        this.context.stopService(serviceIntent);
    }

    public void bindService() {
        Intent intent = new Intent(context, BaseBluetoothService.class);
        if (this.connection == null) {
            this.connection = new ServiceConnectionImpl(this);
        }
        context.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
        bound = true;
    }

    /**
     * Does nothing unless bound, so repeated calls have no effect.
     */
    public void unbindService() {
        if (bound) {
            this.context.unbindService(connection);
            connection = null;
            service = null;
            bound = false;
        }
    }
}
