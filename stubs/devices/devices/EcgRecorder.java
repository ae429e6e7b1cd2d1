// Stand-in for the ECG night recorder (a device, not rebuilt): a Bluetooth LE device on Robolectric's Bluetooth
// shadows that answers the app's XdmController protocol (service ffe0, notify ffe1, write ffe2; first byte the
// command): 01 info (monitoring flag, type, battery %, series), 02 start monitoring (answers 0), 03 stored samples
// (count, then 04 frames of up to 19 one-byte samples), 05 stop monitoring (the stored samples are cleared).
// The run gives it its name, MAC, series, type, battery, monitoring flag and samples; inRange() lets a scan find it.
package devices;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class EcgRecorder {
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public String series;
    public int type;
    public int battery;
    public boolean monitoring;
    public int[] samples = new int[0];

    public EcgRecorder(String mac, String series, int type, int battery) {
        this.mac = mac;
        this.series = series;
        this.type = type;
        this.battery = battery;
    }

    /** The phone has Bluetooth LE, switched on, and its scans find this recorder (named "XDM" + series). */
    public EcgRecorder inRange() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("XDM" + series);
        shadowOf(device).setGattConnectionInterceptor(this::attach);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        return this;
    }

    /** A phone connects: offer the service and answer what it writes. */
    private void attach(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        final BluetoothGattCallback phone = shadow.getGattCallback();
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
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
                phone.onCharacteristicWrite(g, written, status);
                // In this stub each answer is passed straight to the phone's
                // onCharacteristicChanged inside the write callback, whether or not the phone has
                // enabled notifications through the 2902 descriptor. A BLE device notifies only
                // after that descriptor is written, and the phone receives its notifications
                // asynchronously.
                for (byte[] frame : answer(written.getValue()[0])) {
                    notify.setValue(frame);
                    phone.onCharacteristicChanged(g, notify);
                }
            }
        });
        shadow.notifyConnection(mac);
    }

    private byte[][] answer(byte command) {
        switch (command) {
            case 0x01:
                byte[] name = series.getBytes(StandardCharsets.US_ASCII);
                byte[] info = Arrays.copyOf(new byte[]{1, (byte) (monitoring ? 1 : 0), (byte) type, (byte) battery}, 4 + name.length);
                System.arraycopy(name, 0, info, 4, name.length);
                return new byte[][]{info};
            case 0x02:
                monitoring = true;
                return new byte[][]{{2, 0}};
            case 0x03:
                int frames = (samples.length + 18) / 19;
                byte[][] answer = new byte[1 + frames][];
                answer[0] = new byte[]{3, (byte) (samples.length >> 8), (byte) samples.length};
                for (int f = 0; f < frames; f++) {
                    int from = f * 19, to = Math.min(samples.length, from + 19);
                    answer[1 + f] = new byte[1 + to - from];
                    answer[1 + f][0] = 4;
                    for (int i = from; i < to; i++) answer[1 + f][1 + i - from] = (byte) samples[i];
                }
                return answer;
            case 0x05:
                monitoring = false;
                samples = new int[0];
                return new byte[0][];
            default:
                return new byte[0][];
        }
    }
}
