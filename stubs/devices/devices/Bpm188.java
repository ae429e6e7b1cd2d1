// Stand-in for the BPM-188 blood-pressure cuff (a device, not rebuilt), on Robolectric's Bluetooth shadows (see
// PressureCuff). Service 18F0: the phone writes commands to 2AF1 (02 40 DC 01 <A1 start, A2 stop, A3 speaker off,
// A4 speaker on> <XOR of bytes 1..4>) and gets frames on 2AF0 (02 40 DC <length> <payload> <XOR>): the speaker
// state (length 1), and a measurement (length 12) that is a result (1C; systolic, diastolic, pulse at payload 2, 4
// and 8) or a failure (3C; payload 8 is 14 when it was stopped). Each start measures the next reading that the run
// gave it (measures), MEASURE_MILLIS later; with none left the measurement fails.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

public class Bpm188 extends PressureCuff {
    public static final long MEASURE_MILLIS = 3000;
    private static final UUID NOTIFY = UUID.fromString("00002af0-0000-1000-8000-00805f9b34fb");
    private Runnable measuring;
    public boolean speaker;

    public Bpm188(String mac) {
        super("BPM-188", mac);
    }

    @Override
    BluetoothGattService[] services() {
        return new BluetoothGattService[]{service("000018f0-0000-1000-8000-00805f9b34fb",
                characteristic("00002af1-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE),
                characteristic("00002af0-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY))};
    }

    @Override
    void written(UUID characteristic, byte[] command) {
        if (command.length != 6 || (command[0] & 0xff) != 0x02 || xor(command, 5) != (command[5] & 0xff)) return;
        switch (command[4] & 0xff) {
            case 0xa1:
                cancel(measuring);
                measuring = () -> {
                    measuring = null;
                    int[] r = readings.poll();
                    if (r == null) reply(0x3c, 0, 0, 0x01);
                    else reply(0x1c, r[0], r[1], r[2]);
                };
                later(MEASURE_MILLIS, measuring);
                break;
            case 0xa2:
                if (measuring != null) {
                    cancel(measuring);
                    measuring = null;
                    reply(0x3c, 0, 0, 0x14);
                }
                break;
            case 0xa3:
            case 0xa4:
                speaker = (command[4] & 0xff) == 0xa4;
                later(100, () -> send(NOTIFY, frame(new byte[]{(byte) (speaker ? 1 : 0)})));
                break;
        }
    }

    private void reply(int code, int systolic, int diastolic, int last) {
        byte[] payload = new byte[12];
        payload[0] = (byte) code;
        payload[2] = (byte) systolic;
        payload[4] = (byte) diastolic;
        payload[8] = (byte) last;
        send(NOTIFY, frame(payload));
    }

    private static byte[] frame(byte[] payload) {
        byte[] f = new byte[payload.length + 5];
        f[0] = 0x02;
        f[1] = 0x40;
        f[2] = (byte) 0xdc;
        f[3] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 4, payload.length);
        f[f.length - 1] = (byte) xor(f, f.length - 1);
        return f;
    }

    private static int xor(byte[] f, int end) {
        int x = 0;
        for (int i = 1; i < end; i++) x ^= f[i] & 0xff;
        return x;
    }
}
