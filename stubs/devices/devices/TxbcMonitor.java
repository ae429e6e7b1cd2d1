// Stand-in for a TXBC fetal monitor on Bluetooth LE (a device is not rebuilt), driving Robolectric's
// Bluetooth shadows: it advertises its name (with the LE-only flags 0x06) to the app's LE scans,
// serves the GATT service fff0 (notify fff1 with its CCCD, write fff2) on each connection the app
// opens to it, and notifies JP_100SP frames: results FE A0 0A (byte 3 heart rate, byte 6 battery
// 0-7, byte 9 the low byte of the sum of bytes 3..8) and voice FE A0 05 (100 ADPCM bytes from
// byte 3, the decoder state in bytes 103..105, a count in byte 106).
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class TxbcMonitor extends FetalProbe {
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final byte[] advertisement;
    private volatile BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private int count;

    /** Puts the monitor in range: Bluetooth on, the device known to the adapter under its name and address. */
    public TxbcMonitor(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        byte[] nameBytes = name.getBytes();
        advertisement = new byte[5 + nameBytes.length];
        advertisement[0] = 2;
        advertisement[1] = 1;
        advertisement[2] = 0x06;
        advertisement[3] = (byte) (nameBytes.length + 1);
        advertisement[4] = 0x09;
        System.arraycopy(nameBytes, 0, advertisement, 5, nameBytes.length);
        shadowOf(device).setGattConnectionInterceptor(this::serve);
        beat(140, 7);
    }

    /** Answers the LE scans that are running now with the monitor's advertisement. */
    public void advertise() {
        for (BluetoothAdapter adapter : ADAPTERS) {
            for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
                scan.onLeScan(device, -50, advertisement);
            }
        }
    }

    private void serve(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        this.gatt = gatt;
        startSending();
    }

    @Override
    protected boolean linkUp() {
        BluetoothGatt current = gatt;
        return current != null && !shadowOf(current).isClosed();
    }

    @Override
    protected void send(byte[] frame) {
        BluetoothGatt current = gatt;
        if (current != null && shadowOf(current).isConnected()) {
            synchronized (notify) {
                notify.setValue(frame);
                shadowOf(current).getGattCallback().onCharacteristicChanged(current, notify);
            }
        }
    }

    @Override
    protected byte[] resultFrame() {
        byte[] frame = {(byte) 0xFE, (byte) 0xA0, 0x0A, (byte) heartRate, 0, 0, (byte) battery, 0, 0, 0};
        frame[9] = checksum(frame, 3, 9);
        return frame;
    }

    @Override
    protected byte[] voiceFrame(byte[] pcm) {
        byte[] frame = new byte[107];
        frame[0] = (byte) 0xFE;
        frame[1] = (byte) 0xA0;
        frame[2] = 0x05;
        encode(pcm, frame, 3, frame, 103);
        frame[106] = (byte) count++;
        return frame;
    }
}
