/*
 * Contract for a device link: choose a BluetoothDevice, connect plainly or securely, write bytes,
 * query connected and ready state, disconnect, and report a timeout value.
 */
package com.daltalix.connection;

import android.bluetooth.BluetoothDevice;

public abstract interface DeviceConnection {

    public abstract void setDevice(BluetoothDevice device);

    public abstract void write(byte data[]);

    public abstract boolean isConnected();

    public abstract boolean isReady();

    public abstract int getTimeout();

    public abstract void connect();

    public abstract void connectSecure();

    public abstract void disconnect();
}
