// Stand-in for the headset fetal Doppler (a device is not rebuilt), driving Robolectric's shadows: a
// Bluetooth headset with the name given ("Fetal Doppler" or "MT Fetal"), bonded to the phone and
// connected on the HEADSET profile (ShadowBluetoothAdapter's bonded devices and profile proxy,
// ShadowBluetoothHeadset), that answers the app's discovery with ACTION_FOUND and, as the phone's
// audio input (ShadowAudioRecord's source), plays its heart sound in real time: 16-bit mono at the
// recorder's sample rate, a 40 ms 200 Hz thump at each beat of the rate the run gives it. After each
// read it tells the recorder its new position, as the audio driver does.
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioRecord;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

public class HeadsetDoppler {
    public final BluetoothDevice device;
    private volatile int heartRate = 140;
    private long played;

    /** Puts the headset in range: Bluetooth on, the headset bonded and connected, its sound the phone's audio input. */
    public HeadsetDoppler(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                return play(record, data, offset, size);
            }
        });
    }

    /** The rate the headset hears. */
    public HeadsetDoppler beat(int bpm) {
        heartRate = bpm;
        return this;
    }

    /** Answers a discovery that is running now, as the adapter's ACTION_FOUND broadcast. */
    public void advertise() {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private synchronized int play(AudioRecord record, short[] data, int offset, int size) {
        int rate = record.getSampleRate();
        try {
            Thread.sleep(size * 1000L / rate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long period = heartRate > 0 ? rate * 60L / heartRate : Long.MAX_VALUE;
        for (int i = 0; i < size; i++, played++) {
            long t = played % period;
            data[offset + i] = (short) (t < rate / 25 ? 8000 * Math.sin(2 * Math.PI * 200 * t / rate) : 0);
        }
        ReflectionHelpers.callStaticMethod(AudioRecord.class, "postEventFromNative",
                ClassParameter.from(Object.class, new WeakReference<>(record)), ClassParameter.from(int.class, 3),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
        return size;
    }
}
