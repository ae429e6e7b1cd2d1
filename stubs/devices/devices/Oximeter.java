// Stand-in for the finger pulse oximeter of the blood oxygen module (a device is not rebuilt), on Robolectric's
// Bluetooth shadows. In range it advertises its name to the phone's running BLE scans every 100 ms, takes GATT
// connections to its address, serves the notify characteristic cdeacd81-... of service cdeacd80-..., and while the
// phone is subscribed sends a waveform packet (0x80, ten samples) every 200 ms and a result packet (0x81: SpO2,
// pulse, PI x10, device id) every second, from the values the run gives it; SpO2 0 is a finger out of the clip.
// It runs on the main looper's clock, so a test lets the time pass with ShadowLooper.idleFor.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class Oximeter {
    private static final UUID SERVICE = UUID.fromString("cdeacd80-5235-4c07-8846-93a37ee6b86d");
    private static final UUID NOTIFY = UUID.fromString("cdeacd81-5235-4c07-8846-93a37ee6b86d");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long TICK = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(NOTIFY,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private final String id;
    private int spo2;
    private int pulse;
    private float pi;
    private boolean advertising = true;

    /**
     * Puts an oximeter in range of the phone: it advertises name (the module scans for "BleModule" and "XBB") at mac
     * and reports the device id id ("XBB", one letter, then up to 10 digits).
     */
    public static Oximeter inRange(String name, String mac, String id) {
        final BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        final Oximeter oximeter = new Oximeter(id);
        shadowOf(device).setGattConnectionInterceptor(oximeter::accept);
        byte[] name8 = name.getBytes(StandardCharsets.UTF_8);
        byte[] advertising = new byte[name8.length + 2];
        advertising[0] = (byte) (name8.length + 1);
        advertising[1] = 0x09; // complete local name
        System.arraycopy(name8, 0, advertising, 2, name8.length);
        final ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertising), -50, 0);
        oximeter.handler.post(new Runnable() {
            @Override
            public void run() {
                if (oximeter.advertising && adapter.isEnabled()) {
                    for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                    }
                }
                oximeter.handler.postDelayed(this, 100);
            }
        });
        return oximeter;
    }

    private Oximeter(String id) {
        this.id = id;
        characteristic.addDescriptor(cccd);
        service.addCharacteristic(characteristic);
    }

    /** Stops (false) or resumes advertising; connections to its address are still taken. */
    public void advertise(boolean on) {
        advertising = on;
    }

    /** What the finger in the clip measures from now on: SpO2 (%), pulse (bpm) and perfusion index (%). */
    public void measure(int spo2, int pulse, float pi) {
        this.spo2 = spo2;
        this.pulse = pulse;
        this.pi = pi;
    }

    /** The phone connects: the link comes up a moment later and the device starts its measuring loop. */
    private void accept(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        cccd.setValue(null); // a new link starts unsubscribed
        handler.post(new Runnable() {
            long ticks;

            @Override
            public void run() {
                if (shadow.isClosed()) {
                    return;
                }
                if (ticks == 0) {
                    shadow.notifyConnection(gatt.getDevice().getAddress());
                } else if (shadow.isConnected() && Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    send(gatt, waveform(ticks));
                    if (ticks % (1000 / TICK) == 0) {
                        send(gatt, result());
                    }
                }
                ticks++;
                handler.postDelayed(this, TICK);
            }
        });
    }

    private void send(BluetoothGatt gatt, byte[] packet) {
        characteristic.setValue(packet);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }

    /** 0x80 and ten samples (0-127) of the pulse wave at the current rate, 50 samples a second. */
    private byte[] waveform(long ticks) {
        byte[] packet = new byte[11];
        packet[0] = (byte) 0x80;
        for (int i = 1; i <= 10; i++) {
            double seconds = (ticks * 10 + i) / 50.0;
            packet[i] = (byte) (spo2 == 0 ? 0 : Math.round(64 + 50 * Math.sin(2 * Math.PI * pulse / 60.0 * seconds)));
        }
        return packet;
    }

    /** 0x81, SpO2, pulse, PI x10, the id's letter, the id's number as 4 bytes big-endian, two spare bytes. */
    private byte[] result() {
        long number = Long.parseLong(id.substring(4));
        return new byte[]{(byte) 0x81, (byte) spo2, (byte) pulse, (byte) Math.round(pi * 10), (byte) id.charAt(3),
                (byte) (number >> 24), (byte) (number >> 16), (byte) (number >> 8), (byte) number, 0, 0};
    }
}
