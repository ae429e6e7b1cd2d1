// Stand-in for a TXBA/TXBB fetal doppler on classic Bluetooth (a device is not rebuilt), driving
// Robolectric's Bluetooth shadows: it answers the app's discovery with ACTION_FOUND, and once the
// app has connected the RFCOMM socket to it, writes 55 AA frames into the socket's input
// (ShadowBluetoothSocket): data 55 AA 03 (byte 3 heart rate, byte 4 signal, byte 8 battery 0-4)
// and voice 55 AA 09 (100 ADPCM bytes from byte 3, the decoder state in bytes 104..106).
// Robolectric does not shadow createInsecureRfcommSocketToServiceRecord: a test that connects to it
// runs with @Config(shadows = TxbDoppler.Socket.class), which hands out a new shadowed socket and
// gives it to the doppler in range at that address.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static org.robolectric.Shadows.shadowOf;

public class TxbDoppler extends FetalProbe {
    private static final Map<String, TxbDoppler> IN_RANGE = new ConcurrentHashMap<>();

    /** Robolectric's BluetoothDevice shadow, with the insecure RFCOMM socket the app asks for. */
    @Implements(BluetoothDevice.class)
    public static class Socket extends ShadowBluetoothDevice {
        @RealObject
        private BluetoothDevice real;

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            TxbDoppler doppler = IN_RANGE.get(real.getAddress());
            if (doppler != null) {
                doppler.socket = shadowOf(socket);
                doppler.startSending();
            }
            return socket;
        }
    }

    public final BluetoothDevice device;
    private volatile ShadowBluetoothSocket socket;

    /** Puts the doppler in range: Bluetooth on, the device known to the adapter under its name and address. */
    public TxbDoppler(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        beat(140, 4);
        IN_RANGE.put(address, this);
    }

    /** Answers a discovery that is running now, as the adapter's ACTION_FOUND broadcast. */
    public void advertise() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    @Override
    protected boolean linkUp() {
        return socket != null && IN_RANGE.get(device.getAddress()) == this;
    }

    @Override
    protected void send(byte[] frame) throws InterruptedException {
        try {
            OutputStream in = socket.getInputStreamFeeder();
            in.write(frame);
            in.flush();
        } catch (InterruptedIOException e) {
            throw new InterruptedException();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected byte[] resultFrame() {
        return new byte[]{0x55, (byte) 0xAA, 0x03, (byte) heartRate, 3, 0, 0, 0, (byte) battery, 0};
    }

    @Override
    protected byte[] voiceFrame(byte[] pcm) {
        byte[] frame = new byte[107];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = 0x09;
        encode(pcm, frame, 3, frame, 104);
        return frame;
    }
}
