// Stand-in for the TSB-631 ambulatory blood-pressure monitor (a device, not rebuilt), on Robolectric's Bluetooth
// shadows (see PressureCuff). Commands go to FFF2 (service FFF0) as 55 AA <length> <command> [data] <sum of the
// bytes before, low 8 bits>; the answers come back on FFF2: B1 serial number (55 AA len B1 <text> 00 sum), B2 set
// clock, BC status (voltage x10 at byte 6, speaker at byte 9), BD speaker, B7 start monitoring for <hours> every
// <minutes>, BA stored records one at a time (01 next, 00 done: the memory is cleared), answered as
// 55 AA len 00 <command> ... or, for records, 55 AA len BA <left> C0 sys dia pulse MM dd HH mm. Monitoring takes the
// readings the run gave it (measures), one each interval from the start on, within the hours. A one-shot measurement
// starts when the phone turns on indications of 2A35 (service 1810) and sends the next reading as a blood-pressure
// measurement (flags 1E, with time stamp and pulse) MEASURE_MILLIS later.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class Tsb631 extends PressureCuff {
    public static final long MEASURE_MILLIS = 3000;
    private static final UUID FFF2 = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID BP_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    private final String serial;
    /** stored records: {time in ms, systolic, diastolic, pulse} */
    private final List<long[]> records = new ArrayList<>();
    private long clockOffset;
    private int nextRecord;
    private Runnable measuring;
    public float volts = 5.0f;
    public boolean speaker;
    /** the last monitoring started: hours and minutes, as the phone sent them */
    public int hours, minutes;

    public Tsb631(String mac, String serial) {
        super("TSB-631", mac);
        this.serial = serial;
    }

    /** A record already in the monitor's memory, taken at the given time. */
    public Tsb631 record(long time, int systolic, int diastolic, int pulse) {
        records.add(new long[]{time, systolic, diastolic, pulse});
        return this;
    }

    @Override
    BluetoothGattService[] services() {
        return new BluetoothGattService[]{
                service("0000fff0-0000-1000-8000-00805f9b34fb", characteristic("0000fff2-0000-1000-8000-00805f9b34fb",
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)),
                service("00001810-0000-1000-8000-00805f9b34fb",
                        characteristic("00002a35-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_INDICATE),
                        characteristic("00002a36-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY))};
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    @Override
    void written(UUID characteristic, byte[] c) {
        if (c.length < 5 || (c[0] & 0xff) != 0x55 || (c[1] & 0xff) != 0xaa || (c[2] & 0xff) != c.length
                || sum(c, c.length - 1) != (c[c.length - 1] & 0xff)) return;
        int command = c[3] & 0xff;
        switch (command) {
            case 0xb1:
                byte[] text = serial.getBytes(StandardCharsets.US_ASCII);
                byte[] reply = new byte[text.length + 1];
                System.arraycopy(text, 0, reply, 0, text.length);
                answer(0xb1, reply);
                break;
            case 0xb2:
                Calendar clock = Calendar.getInstance();
                clock.set(2000 + c[4], c[5] - 1, c[6], c[7], c[8], c[9]);
                clockOffset = clock.getTimeInMillis() - System.currentTimeMillis();
                answer(0x00, new byte[]{(byte) command});
                break;
            case 0xbc:
            case 0xbd:
                if (command == 0xbd) speaker = c[4] == 1;
                answer(0x00, new byte[]{(byte) command, 0, (byte) Math.round(volts * 10), 0, 0, (byte) (speaker ? 1 : 0)});
                break;
            case 0xb7:
                hours = c[4] & 0xff;
                minutes = c[5] & 0xff;
                long start = now();
                for (int k = 1; k * minutes <= hours * 60 && !readings.isEmpty(); k++) {
                    int[] r = readings.poll();
                    record(start + k * minutes * 60000L, r[0], r[1], r[2]);
                }
                answer(0x00, new byte[]{(byte) command});
                break;
            case 0xba:
                if (c.length == 5) nextRecord = 0;
                else if (c[4] == 1) nextRecord++;
                else {
                    records.clear();
                    break;
                }
                if (nextRecord >= records.size()) {
                    answer(0xba, new byte[]{0});
                    break;
                }
                long[] r = records.get(nextRecord);
                Calendar t = Calendar.getInstance();
                t.setTimeInMillis(r[0]);
                answer(0xba, new byte[]{(byte) (records.size() - nextRecord), (byte) 0xc0, (byte) r[1], (byte) r[2], (byte) r[3],
                        (byte) (t.get(Calendar.MONTH) + 1), (byte) t.get(Calendar.DAY_OF_MONTH), (byte) t.get(Calendar.HOUR_OF_DAY),
                        (byte) t.get(Calendar.MINUTE)});
                break;
        }
    }

    @Override
    void subscribed(UUID characteristic, boolean on) {
        if (!characteristic.equals(BP_MEASUREMENT)) return;
        cancel(measuring);
        measuring = null;
        if (!on || readings.isEmpty()) return;
        measuring = () -> {
            int[] r = readings.poll();
            Calendar t = Calendar.getInstance();
            t.setTimeInMillis(now());
            int year = t.get(Calendar.YEAR);
            send(BP_MEASUREMENT, new byte[]{0x1e, (byte) r[0], 0, (byte) r[1], 0, (byte) ((r[0] + 2 * r[1]) / 3), 0,
                    (byte) year, (byte) (year >> 8), (byte) (t.get(Calendar.MONTH) + 1), (byte) t.get(Calendar.DAY_OF_MONTH),
                    (byte) t.get(Calendar.HOUR_OF_DAY), (byte) t.get(Calendar.MINUTE), (byte) t.get(Calendar.SECOND), (byte) r[2], 0});
        };
        later(MEASURE_MILLIS, measuring);
    }

    /** Sends 55 AA <length> <first> <rest> <sum> on FFF2 a moment later. */
    private void answer(int first, byte[] rest) {
        byte[] f = new byte[rest.length + 5];
        f[0] = 0x55;
        f[1] = (byte) 0xaa;
        f[2] = (byte) f.length;
        f[3] = (byte) first;
        System.arraycopy(rest, 0, f, 4, rest.length);
        f[f.length - 1] = (byte) sum(f, f.length - 1);
        later(100, () -> send(FFF2, f));
    }

    private static int sum(byte[] f, int end) {
        int s = 0;
        for (int i = 0; i < end; i++) s += f[i] & 0xff;
        return s & 0xff;
    }
}
