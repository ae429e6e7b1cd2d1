/*
 * BLE version of the device connection, built on BluetoothGatt. initialize() must run first to
 * obtain the adapter, and setDevice() must run before connect(). connect() starts the listener if
 * needed and opens a GATT link to the device's address; BleGattCallback then discovers services,
 * enables notifications and sets ready. isConnected() reports that ready flag, and write() sends
 * to the stored write characteristic. The fields gatt, connectionState, ready and
 * writeCharacteristic are shared with the callback.
 */
package com.daltalix.connection;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.player.FhrController;

import java.io.File;
import java.lang.reflect.Method;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ReconnectingConnection extends AbstractConnection {

    public ReconnectingConnection(FhrController listener, Handler handler, Context context) {
        super(listener, handler);
        this.context = context;
    }

    // calls the hidden BluetoothGatt.refresh() through reflection
    private void refreshGatt(BluetoothGatt gatt, boolean force) {
        Method localMethod;
        // Without force only unbonded devices are refreshed; reflection failures are only logged.
        if ((force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE)) {
            Log.w("Sam", "gatt.refresh()");
            try {
                localMethod = gatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    localMethod.invoke(gatt);
                }
            } catch (Exception localException) {
                Log.w("Sam", "Refreshing failed");
            }
        }
    }

    /**
     * The service and its notify and write characteristics, which BleGattCallback looks up after
     * discovery.
     */
    static final UUID SERVICE_UUID = UUID
            .fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_UUID = UUID
            .fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_UUID = UUID
            .fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Client Characteristic Configuration descriptor; writing the enable value to it turns on
     * notifications.
     */
    public static String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    private BluetoothAdapter adapter;
    private String address;
    /**
     * Lets BleGattCallback tell a lost link (STATE_CONNECTED) from a failed connect.
     */
    int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    BluetoothDevice device;
    private Context context;
    BluetoothGatt gatt;
    /**
     * One callback instance is passed to every connectGatt() call made by this connection.
     */
    private final BluetoothGattCallback gattCallback = new BleGattCallback(this);
    private BluetoothManager manager;
    private File logFile = null;
    private String logName = null;
    /**
     * Set only by a successful descriptor write and cleared by disconnect().
     */
    boolean ready = false;
    BluetoothGattCharacteristic writeCharacteristic;

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * Both the local setCharacteristicNotification() and the descriptor write are needed; the
     * write's result arrives in onDescriptorWrite(). Before initialize() has run, adapter is null
     * and nothing happens.
     */
    public void setNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean bool) {
        BluetoothGattDescriptor bluetoothGattDescriptor;
        if (adapter != null && gatt != null) {
            gatt.setCharacteristicNotification(bluetoothGattCharacteristic, bool);
            if (NOTIFY_UUID.equals(bluetoothGattCharacteristic.getUuid())) {
                bluetoothGattDescriptor = bluetoothGattCharacteristic.getDescriptor(UUID
                        .fromString(DESCRIPTOR_UUID));
                if (bluetoothGattDescriptor != null) {
                    bluetoothGattDescriptor.setValue(bool ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                            : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(bluetoothGattDescriptor);
                }
            }
        }
    }

    /**
     * Needs gatt and writeCharacteristic, which are set only after connect and discovery, so call
     * it once isConnected() is true.
     */
    public void write(byte[] data) {
        writeCharacteristic.setValue(data);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    public boolean connectDevice(String address) {
        boolean result = false;
        // BLUETOOTH_CONNECTING is sent before the checks, so even a call that returns false posts
        // it; connect() then adds BLUETOOTH_CONNECTED_FAIL.
        handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_CONNECTING);
        if (adapter == null || address == null) {
            return false;
        }
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (device == null) {
            return false;
        }
        // The old gatt is disconnected and closed before it is replaced; once gatt is reassigned,
        // the callback's identity check drops that gatt's later events.
        if (gatt != null) {
            disconnectGatt();
            closeGatt();
        }
        // autoConnect is false, so this makes a direct connection attempt.
        gatt = device.connectGatt(context, false, gattCallback);
        if (gatt.connect()) {
            connectionState = BluetoothProfile.STATE_CONNECTING;
            this.address = address;
            connectionState = BluetoothProfile.STATE_CONNECTING;
            result = true;
        }
        return result;
    }

    public boolean isConnected() {
        return ready;
    }

    public boolean initialize() {
        if (manager == null) {
            manager = (BluetoothManager) context
                    .getSystemService(Context.BLUETOOTH_SERVICE);

            if (manager == null) {
                Log.e("Sam", "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        adapter = manager.getAdapter();
        if (adapter == null) {
            Log.e("Sam", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * The timer is reset before connecting; setDevice() must have supplied device.
     */
    public void connect() {
        timeout.reset();
        if (!listener.isRunning())
            listener.start();
        if (!connectDevice(device.getAddress()))
            handler.sendMessage(handler.obtainMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL));
    }

    public void connectSecure() {
        connect();
    }

    public void disconnect() {
        // ready is cleared first so that notifications arriving during teardown are dropped.
        // refreshGatt is forced whatever the bond state is.
        ready = false;
        disconnectGatt();
        refreshGatt(gatt, true);
        closeGatt();
    }

    /**
     * Returns the fixed value 100, where BasicConnection returns 13000.
     */
    public int getTimeout() {
        return 100;
    }

    public void closeGatt() {
        if (gatt != null) {
            Log.w("Sam", "mBluetoothGatt.close" + gatt);
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Returns false when there is nothing to disconnect. The disconnect result arrives later in
     * onConnectionStateChange; this method does not close the gatt.
     */
    public boolean disconnectGatt() {
        boolean disconnect;
        if (adapter == null || gatt == null) {
            disconnect = false;
        } else {
            Log.w("Sam", "======主动断开蓝牙======");
            gatt.disconnect();
            disconnect = true;
        }
        return disconnect;
    }

}
