/*
 * Receives GATT events for a ReconnectingConnection and drives its setup through the owner's
 * package-private fields. On connect it records STATE_CONNECTED, posts a DiscoverServicesTask 10
 * ms later and reports BLUETOOTH_CONNECTED. Discovery finds the service, stores the write
 * characteristic and enables notifications on the notify characteristic. A successful descriptor
 * write then reports MSG_CONNECT_FINISHED and BLUETOOTH_DATA_OK, resets the timer and sets ready.
 * Only after that does onCharacteristicChanged forward notify values to listener.writeData().
 */
package com.daltalix.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.daltalix.coreservice.BaseBluetoothService;
import com.daltalix.util.ByteUtils;

class BleGattCallback extends BluetoothGattCallback{

    final ReconnectingConnection owner;
    BleGattCallback(ReconnectingConnection owner){
        this.owner = owner;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Notifications that arrive before ready is set, or after disconnect() clears it, are
        // dropped.
        if (owner.ready && characteristic != null) {
            String uuid = characteristic.getUuid().toString();
            String notify_uuid = ReconnectingConnection.NOTIFY_UUID.toString();
            if (notify_uuid.equals(uuid)) {
                // Restarting the timer on each notification keeps isReady() tied to the latest
                // data.
                owner.timeout.start();
                byte value[] = characteristic.getValue();
                owner.listener.writeData(value);
            }
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("Sam", "write the message success");
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("Sam", ByteUtils.toHex(characteristic.getValue()));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Ignores events from a gatt the owner no longer holds. For example, after disconnect()
        // has closed gatt and set it to null, the later disconnect event posts no failure message.
        if (gatt != owner.gatt) {
            return;
        }
        // A non-success status counts as a drop, whatever newState says.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.i("Sam", "GATT server error.");
            int connectionState = owner.connectionState;
            // STATE_CONNECTED means the link was up, so -2 reports a lost connection; otherwise -1
            // reports a failed connect.
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                owner.handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_DATA_FAIL);
            } else {
                owner.handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL);
            }
            owner.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }else if (newState == BluetoothProfile.STATE_CONNECTED) {
            Log.i("Sam", "connected to GATT server." + gatt);
            owner.connectionState = BluetoothProfile.STATE_CONNECTED;
            DiscoverServicesTask task = new DiscoverServicesTask(this);
            // Service discovery runs as a posted task on the handler 10 ms later, not inside this
            // callback.
            owner.handler.postDelayed(task, 10L);
            owner.handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_CONNECTED);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            Log.i("Sam", "Disconnected from GATT server." + gatt);
            int connectionState = owner.connectionState ;
            // Same decision as the error branch: a link that had been up reports
            // BLUETOOTH_DATA_FAIL, and one that was still connecting reports
            // BLUETOOTH_CONNECTED_FAIL.
            if (connectionState == BluetoothProfile.STATE_CONNECTED) {
                owner.handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_DATA_FAIL);
            } else {
                owner.handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_CONNECTED_FAIL);
            }
            owner.connectionState = BluetoothProfile.STATE_DISCONNECTED;
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.i("Sam", "onServicesDiscovered------>status" + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("Sam", "state onServicesDiscovered");
            BluetoothGattService gattService = gatt
                    .getService(ReconnectingConnection.SERVICE_UUID);
            if (gattService != null) {
                BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(ReconnectingConnection.NOTIFY_UUID);
                // Stored even when it is null; the owner's write() relies on it.
                owner.writeCharacteristic = gattService.getCharacteristic(ReconnectingConnection.WRITE_UUID);
                // When the service or the notify characteristic is missing, no message is sent and
                // ready stays false.
                if (characteristic != null) {
                    owner.setNotification(characteristic, true);
                    return;
                }
            }
        } else {
            Log.w("Sam", "onServicesDiscovered received: " + status);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // In this code only setNotification() writes a descriptor, so any successful descriptor
        // write marks setup complete.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.i("Sam", "state onDescriptorWrite");
            owner.handler.sendEmptyMessage(BaseBluetoothService.MSG_CONNECT_FINISHED);
            owner.handler.sendEmptyMessage(BaseBluetoothService.BLUETOOTH_DATA_OK);
            owner.timeout.reset();
            owner.ready = true;
        }
    }
}
