// Stand-in for the XTBA blood sugar meter (a device, not rebuilt), on Robolectric's Bluetooth shadows through
// GlucoseMeter: service fc00, notify fca1, write fca0. When the phone sets its clock (0xa0, the Unix seconds in
// four bytes, 0x00) it answers with its sync: upload start, its latest record (the value in mg/dL that the run
// gives it, 0 when it has none), upload done and sync complete, each frame 0x51 and a type byte.
package devices;

import java.util.Calendar;

public class XtbaMeter extends GlucoseMeter {
    /** The meter's clock as the phone last set it, in Unix seconds (0 until set). */
    public long clock;

    public XtbaMeter(String name, int mgdl) {
        super(name, "A0:00:00:00:00:01", mgdl, "0000fc00-0000-1000-8000-00805f9b34fb",
                "0000fca1-0000-1000-8000-00805f9b34fb", "0000fca0-0000-1000-8000-00805f9b34fb");
    }

    /** The meter reports that its battery is low. */
    public void lowBattery() {
        send((byte) 0x51, (byte) 0x33);
    }

    @Override
    void written(byte[] data) {
        if (data.length != 6 || data[0] != (byte) 0xa0) return;
        clock = 0;
        for (int i = 1; i <= 4; i++) clock = clock << 8 | (data[i] & 0xFF);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(clock * 1000);
        send((byte) 0x51, (byte) 0x11);
        // the record: its time (year since 2000, month, day, hour, minute, second) and its value
        send((byte) 0x51, (byte) 0x21, (byte) (at.get(Calendar.YEAR) - 2000), (byte) (at.get(Calendar.MONTH) + 1),
                (byte) at.get(Calendar.DAY_OF_MONTH), (byte) at.get(Calendar.HOUR_OF_DAY), (byte) at.get(Calendar.MINUTE),
                (byte) at.get(Calendar.SECOND), (byte) (mgdl >> 8), (byte) mgdl);
        send((byte) 0x51, (byte) 0x31);
        send((byte) 0x51, (byte) 0x00);
    }
}
