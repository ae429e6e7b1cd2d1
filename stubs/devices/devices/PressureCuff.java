// Stand-in for the Bluetooth side of the blood-pressure cuffs (BPM-188, TSB-631), which are devices and are not
// rebuilt: a Bluetooth LE peripheral on Robolectric's shadows. It answers the phone's GATT connection with its
// services, sees what the phone writes and subscribes to, and sends its frames back as notifications, on the
// main looper after the given delays (tests move the looper's clock on).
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
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public abstract class PressureCuff extends BluetoothGattCallback {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** readings the run gives the cuff, {systolic, diastolic, pulse}, taken one a measurement */
    final ArrayDeque<int[]> readings = new ArrayDeque<>();
    final BluetoothDevice device;
    private ScanResult advert;
    private BluetoothGatt gatt;
    private BluetoothGattCallback phone;

    /** The phone's Bluetooth on or off (with Bluetooth LE supported). */
    public static void phoneBluetooth(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(on);
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    PressureCuff(String name, String mac) {
        device = adapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
    }

    /** Advertises, so a scan finds the cuff (the phone's Bluetooth must be on). */
    public PressureCuff inRange() {
        advert = new ScanResult(device, null, -60, 0);
        shadowOf(adapter().getBluetoothLeScanner()).addScanResult(advert);
        return this;
    }

    /** Stops advertising: scans miss the cuff, a connection to its address still reaches it. */
    public void stopAdvertising() {
        Set<?> results = ReflectionHelpers.getField(shadowOf(adapter().getBluetoothLeScanner()), "scanResults");
        results.remove(advert);
    }

    /** The next measurements give these readings, in order. */
    public PressureCuff measures(int systolic, int diastolic, int pulse) {
        readings.add(new int[]{systolic, diastolic, pulse});
        return this;
    }

    public String mac() {
        return device.getAddress();
    }

    /** The services a new connection discovers. */
    abstract BluetoothGattService[] services();

    /** The phone wrote value to the characteristic. */
    abstract void written(UUID characteristic, byte[] value);

    /** The phone turned notifications or indications of the characteristic on or off. */
    void subscribed(UUID characteristic, boolean on) {
    }

    static BluetoothGattService service(String uuid, BluetoothGattCharacteristic... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : characteristics) service.addCharacteristic(c);
        return service;
    }

    static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private void connected(BluetoothGatt g) {
        ShadowBluetoothGatt shadow = shadowOf(g);
        phone = shadow.getGattCallback();
        gatt = g;
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                if (c.getDescriptor(CCCD) != null) shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.setGattCallback(this);
        later(100, () -> phone.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    boolean linked() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    void later(long millis, Runnable step) {
        handler.postDelayed(step, millis);
    }

    void cancel(Runnable step) {
        handler.removeCallbacks(step);
    }

    /** Sends a frame to the phone on the characteristic (a notification or indication). */
    void send(UUID characteristic, byte[] frame) {
        if (!linked()) return;
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
            if (c != null) {
                c.setValue(frame);
                phone.onCharacteristicChanged(gatt, c);
                return;
            }
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        phone.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        phone.onServicesDiscovered(g, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
        byte[] value = c.getValue().clone();
        phone.onCharacteristicWrite(g, c, status);
        written(c.getUuid(), value);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        boolean on = !Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        phone.onDescriptorWrite(g, d, status);
        subscribed(d.getCharacteristic().getUuid(), on);
    }
}
