// Stand-in for the Bluetooth LE side of a blood sugar meter (the XTBA and XTBB meters are devices and are not
// rebuilt), on Robolectric's Bluetooth shadows. While in range it advertises its name to every running scan
// (every 100 ms) and takes GATT connections with its service, a notify characteristic and, where it has one, a
// write characteristic; the meter's own behaviour (the frames it answers with) is in XtbaMeter and XtbbMeter.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

abstract class GlucoseMeter {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    final Handler handler = new Handler(Looper.getMainLooper());
    /** The glucose value of the meter's latest measurement, in mg/dL (0: no records). */
    final int mgdl;
    private final String name;
    private final String mac;
    private final String service;
    private final String notify;
    private final String write;
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private boolean inRange;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic notifier;

    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            ScanResult result = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
            handler.postDelayed(this, 100);
        }
    };

    GlucoseMeter(String name, String mac, int mgdl, String service, String notify, String write) {
        this.name = name;
        this.mac = mac;
        this.mgdl = mgdl;
        this.service = service;
        this.notify = notify;
        this.write = write;
    }

    /** The meter is switched on near the phone, whose Bluetooth (with LE) is on. */
    public void inRange() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connect);
        inRange = true;
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    /** The meter is switched off: it stops advertising, drops its connection, and a new one fails. */
    public void outOfRange() {
        inRange = false;
        handler.removeCallbacks(advertise);
        if (gatt != null) shadowOf(gatt).notifyDisconnection(mac);
        gatt = null;
    }

    /** Frames written by the phone to the write characteristic. */
    void written(byte[] data) {
    }

    /** The phone has turned the notifications on. */
    void notifying() {
    }

    /** Sends a frame as a notification. */
    void send(final byte... frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifier.setValue(frame);
                phone.onCharacteristicChanged(gatt, notifier);
            }
        });
    }

    private void connect(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        if (!inRange) {
            shadow.getGattCallback().onConnectionStateChange(g, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        gatt = g;
        phone = shadow.getGattCallback();
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifier = new BluetoothGattCharacteristic(UUID.fromString(notify), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notifier.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(notifier);
        if (write != null) {
            s.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(write),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(s);
        shadow.allowCharacteristicNotification(notifier);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                phone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                phone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) notifying();
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicWrite(g, characteristic, status);
                written(characteristic.getValue());
            }
        });
        shadow.notifyConnection(mac);
    }
}
